package com.pelberio.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberio.android.R;
import com.pelberio.android.SearchEngineActivity;
import com.pelberio.android.SettingsActivity;
import com.pelberio.android.SettingsDirectoriesActivity;
import com.pelberio.bean.JpgDirectory;
import com.pelberio.helper.DirectoriesListHelper;
import com.pelberio.helper.MessageHelper;
import com.pelberio.singleton.ScreenSizeSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Select directory
 */
public class SelectDirDialog extends DialogFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Modes 5 and 6 are never kept. onCreateView maps them to 1 and 2 and sets searchMode, so
	 * later checks only see 1 to 4.
	 */
	public static final int SELECT_DIR_FILESYSTEM_MODE = 1;
	public static final int SELECT_DIR_MEDIASTORE_MODE = 2;
	public static final int SELECT_DIR_FORXMLEXPORT_MODE = 3;
	public static final int SELECT_DIR_SEARCH_MODE = 4;
	public static final int SELECT_DIR_FILESYSTEM_FORSEARCH_MODE = 5;
	public static final int SELECT_DIR_MEDIASTORE_FORSEARCH_MODE = 6;

	/**
	 * List of directories
	 */
	private List<String> arrDirectories = null;

	/**
	 * List of files or directories full name (MediaStore or FileSystem)
	 */
	private List<String> arrDirectoriesFullName = null;

	/**
	 * List of roots
	 */
	private List<String> lstRoots = new ArrayList<String>();

	/**
	 * Label for root
	 */
	private String mainroot;

	/**
	 * Shows the current location. OK compares it with mainroot to tell whether a real directory
	 * was chosen.
	 */
	private TextView txtPath;

	/**
	 * Directories
	 */
	private ListView lstDirectories = null;

	private Context ctx = null;

	/**
	 * 
	 * -) 1=Select Directory to add in list (FileSystem)
	 *
	 * -) 2=Select Directory to add in list (MediaStore)
	 * 
	 * -) 3=Select Directory to export XML file (FileSystem)
	 * 
	 * -) 4=Select Directory for a search (FileSystem)
	 */
	int selectDirDialogMode;
	
	/**
	 * Indicates if it's a search directory for settings activity
	 */
	boolean searchMode = false;

	Resources res;

	/**
	 * Factory
	 */
	public static SelectDirDialog newInstance(int selectDirDialogMode) {
		// The mode travels in the arguments Bundle so it survives fragment re-creation.
		SelectDirDialog fragment = new SelectDirDialog();
		Bundle args = new Bundle();
		args.putInt("SelectDirDialogMode", selectDirDialogMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = null;

		try {

			rootView = inflater.inflate(R.layout.fragment_select_dir_dialog,
					container, false);

			txtPath = (TextView) rootView.findViewById(R.id.txtPath);
			lstDirectories = (ListView) rootView
					.findViewById(R.id.lstDirectories);
			ctx = rootView.getContext();
			res = getResources();

			// "." labels the virtual root that lists storage roots; OK ignores it as a choice.
			mainroot = ".";
			lstRoots.add("/");

			// Additional storage roots, when present
			File f0 = new File("/storage/emulated/0");
			// Each extra storage root is listed only when it exists as a directory.
			if (f0 != null && f0.isDirectory()) {
				lstRoots.add("/storage/emulated/0");
			}
			File f1 = new File("/storage/emulated/1");
			if (f1 != null && f1.isDirectory()) {
				lstRoots.add("/storage/emulated/1");
			}

			// Get dialog mode
			Bundle bundle = this.getArguments();
			// Without arguments the mode stays 0, which falls into the else branches: filesystem
			// browsing and SettingsDirectoriesActivity on OK.
			if (bundle != null) {
				selectDirDialogMode = bundle.getInt("SelectDirDialogMode");
				
				if (selectDirDialogMode == SELECT_DIR_FILESYSTEM_FORSEARCH_MODE) {
					selectDirDialogMode = SELECT_DIR_FILESYSTEM_MODE;
					this.searchMode = true;
				}
				if (selectDirDialogMode == SELECT_DIR_MEDIASTORE_FORSEARCH_MODE) {
					selectDirDialogMode = SELECT_DIR_MEDIASTORE_MODE;
					this.searchMode = true;
				}
			}

			// Must run before the dialog content is shown.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Manage title
			TextView txtHeader = (TextView) rootView
					.findViewById(R.id.txtHeader);

			txtHeader.setText(res.getString(R.string.lblSelDir));

			// Manage cancel button
			ImageButton bCancel = (ImageButton) rootView
					.findViewById(R.id.btnCancel);
			TextView tCancel = (TextView) rootView.findViewById(R.id.txtCancel);
			bCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});
			tCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});

			// Manage ok button
			ImageButton bOk = (ImageButton) rootView.findViewById(R.id.btnOk);
			TextView tOk = (TextView) rootView.findViewById(R.id.txtOk);
			// bOk and tOk carry identical handlers; change both together.
			bOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// -) 1=Select Directory to add in list (FileSystem)
					// -) 2=Select Directory to add in list (MediaStore)
					// -) 3=Select Directory to export XML file
					// (FileSystem)
					// -) 4=Select Directory for a search (FileSystem)
					if (selectDirDialogMode == SELECT_DIR_FORXMLEXPORT_MODE) {
						// Assumes the dialog was opened from a SettingsActivity; another host
						// fails the cast.
						SettingsActivity callingActivity = (SettingsActivity) getActivity();
						if (!mainroot.equals(txtPath.getText().toString())) {
							callingActivity.exportXMLFile(txtPath.getText()
									.toString());
						}
					} else if (selectDirDialogMode == SELECT_DIR_SEARCH_MODE) {
						SearchEngineActivity callingActivity = (SearchEngineActivity) getActivity();
						if (!mainroot.equals(txtPath.getText().toString())) {
							callingActivity.addNewItemDir(txtPath.getText()
									.toString());
						}

						// Refresh list
						callingActivity.refreshList();

					} else {
						// Modes 1, 2 and any unmatched value land here; searchMode tells the
						// activity which list to update.
						SettingsDirectoriesActivity callingActivity = (SettingsDirectoriesActivity) getActivity();
						if (!mainroot.equals(txtPath.getText().toString())) {
							callingActivity.addNewItem(txtPath.getText()
									.toString(),searchMode);
						}

						// Refresh list
						callingActivity.refreshList(searchMode);

					}

					getDialog().dismiss();
				}
			});
			// Same action as the OK button above.
			tOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// -) 1=Select Directory to add in list (FileSystem)
					// -) 2=Select Directory to add in list (MediaStore)
					// -) 3=Select Directory to export XML file
					// (FileSystem)
					// -) 4=Select Directory for a search (FileSystem)
					if (selectDirDialogMode == SELECT_DIR_FORXMLEXPORT_MODE) {
						SettingsActivity callingActivity = (SettingsActivity) getActivity();
						if (!mainroot.equals(txtPath.getText().toString())) {
							callingActivity.exportXMLFile(txtPath.getText()
									.toString());
						}
					} else if (selectDirDialogMode == SELECT_DIR_SEARCH_MODE) {
						SearchEngineActivity callingActivity = (SearchEngineActivity) getActivity();
						if (!mainroot.equals(txtPath.getText().toString())) {
							callingActivity.addNewItemDir(txtPath.getText()
									.toString());
						}

						// Refresh list
						callingActivity.refreshList();

					} else {
						SettingsDirectoriesActivity callingActivity = (SettingsDirectoriesActivity) getActivity();
						if (!mainroot.equals(txtPath.getText().toString())) {
							callingActivity.addNewItem(txtPath.getText()
									.toString(),searchMode);
						}

						// Refresh list
						callingActivity.refreshList(searchMode);

					}

					getDialog().dismiss();
				}
			});

			// Init the list of directories
			if (selectDirDialogMode == SELECT_DIR_MEDIASTORE_MODE) {
				getDirFromMediaStore(mainroot);

			} else {
				getDir(mainroot);
			}
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(ctx,
					e.getMessage());
		}

		return rootView;
	}

	@Override
	public void onStart() {
		try {
			super.onStart();

			// safety check
			if (getDialog() == null)
				return;
			int dialogWidth = ScreenSizeSingleton.getInstance()
					.getWidthPixelsForDialog();
			int dialogHeight = ScreenSizeSingleton.getInstance()
					.getHeightPixelsForDialog();
			getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(ctx,
					e.getMessage());
		}
	}

	/**
	 * Get the list of directories (MediaStore) for the current directory
	 * 
	 * @param pattern
	 */
	private void getDirFromMediaStore(String pattern) {

		// pattern is either mainroot or a directory full name taken from arrDirectoriesFullName.
		txtPath.setText(pattern);
		arrDirectories = new ArrayList<String>();
		arrDirectoriesFullName = new ArrayList<String>();

		// Write "../" if not root
		if (!mainroot.equals(pattern)) {
			// Both lists are appended in step, so a list position maps to its full name in
			// onItemClick. Above "/" there is no parent: "../" leads back to the root list.
			arrDirectories.add("../");
			File f = new File(pattern);
			arrDirectoriesFullName.add(f.getParent() != null ? f.getParent() : mainroot);
		}

		// Get only directories not filtered
		ArrayList<JpgDirectory> allJpgDir = DirectoriesListHelper
				.getDirectoriesNotFilteredWithSettings(ctx);

		for (JpgDirectory jpgdir : allJpgDir) {
			// At the root every non-filtered directory is listed flat. Below it, every directory
			// inside pattern (its full name starts with pattern and a separator) is listed at any
			// depth, excluding pattern itself and siblings such as pattern + "2".
			if (mainroot.equals(pattern)
					|| (jpgdir.getFullname().startsWith(pattern.endsWith("/") ? pattern : pattern + "/") && !jpgdir
							.getFullname().equals(pattern))) {
				arrDirectories.add(jpgdir.getName());
				arrDirectoriesFullName.add(jpgdir.getFullname());
			}

		}

		// Assign the directories to the listview
		ArrayAdapter<String> fileList = new ArrayAdapter<String>(ctx,
				R.layout.listview_row, arrDirectories);
		lstDirectories.setAdapter(fileList);
		// Liste des répertoires: listener
		lstDirectories.setOnItemClickListener(this);

	}

	/**
	 * Get the list of directories from FileSystem for the current directory
	 * 
	 * @param dirPath
	 */
	private void getDir(String dirPath) {

		txtPath.setText(dirPath);
		arrDirectories = new ArrayList<String>();
		arrDirectoriesFullName = new ArrayList<String>();

		// Root label
		if (mainroot.equals(txtPath.getText().toString())) {
			for (String mydir : this.lstRoots) {
				arrDirectories.add(mydir);
				arrDirectoriesFullName.add(mydir);
			}
		} else {
			// List of files according to path
			File f = new File(dirPath);
			File[] files = null;
			// files stays null for a non-directory or unreadable path.
			if (f.isDirectory() && f.canRead()) {
				files = f.listFiles();
			}

			// Write "../"
			arrDirectories.add("../");

			// Check if it's root
			boolean isARoot = false;
			// Clicking "../" from a storage root returns to the virtual root. For example,
			// "/storage/emulated/0" goes to "." rather than "/storage/emulated".
			for (String mydir : this.lstRoots) {
				if (mydir.equals(dirPath)) {
					isARoot = true;
				}
			}

			if (isARoot) {
				arrDirectoriesFullName.add(mainroot);
			} else {
				arrDirectoriesFullName.add(f.getParent());
			}

			// Unreadable directory: only "../" is listed
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					// Hidden entries, unreadable entries and plain files are skipped.
					if (!file.isHidden() && file.canRead() && file.isDirectory()) {
						arrDirectoriesFullName.add(file.getPath());
						arrDirectories.add(file.getName());
					}
				}
			}

		}

		// Assign the directories to the listview
		ArrayAdapter<String> fileList = new ArrayAdapter<String>(ctx,
				R.layout.listview_row, arrDirectories);
		lstDirectories.setAdapter(fileList);
		// Liste des répertoires: listener
		lstDirectories.setOnItemClickListener(this);
	}

	/**
	 * Directory is clicked: get new list of directories
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		try {
			if (selectDirDialogMode == SELECT_DIR_MEDIASTORE_MODE) {
				// position indexes arrDirectoriesFullName, which is kept aligned with the
				// displayed arrDirectories.
				getDirFromMediaStore(arrDirectoriesFullName.get(position));
			} else {
				getDir(arrDirectoriesFullName.get(position));
			}
		} catch (Exception e) {

			MessageHelper.displayExceptionMessage(ctx,
					e.getMessage());
		}

	}
}
