/*
 * Builds and navigates the list of JPEG pictures matching the current search criteria, kept in
 * static fields shared by all callers. startSearch resets the list and sums the picture counts of
 * the filtered directories. It loads each directory only if that total is within the scan-limit
 * preference, then sorts and points curImage at the first entry. Each picture is accepted by
 * keyword match, by having no keywords in untagged mode, or unconditionally. loadNextPicture,
 * loadPrevPicture, removeIfHasBeenTagged and getCurrentFile read and move curImage, so startSearch
 * must run before them.
 */
package com.pelberio.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;

import com.pelberio.android.R;
import com.pelberio.bean.JpgDirectory;
import com.pelberio.bean.JpgPicture;
import com.pelberio.bean.Keyword;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class PhotosListLoaderManager {

	/**
	 * Lazily created singleton. The list state is static, so the instance mainly carries the
	 * dialog call counter.
	 */
	private static PhotosListLoaderManager INSTANCE = null;
	public static int RESULT_SIZE_LIMIT = 2000;
	/**
	 * Index into MyFileNames of the shown picture. The value -1 means there is none, which is also
	 * the state after a search with no results.
	 */
	private static int curImage = -1;
	private static ArrayList<JpgPicture> MyFileNames;
	/**
	 * Sum of getNbjpg over the filtered directories, set by startSearch.
	 */
	private static int nbPhotoToScan;
	/**
	 * Counts getCurrentFile calls for showFreeMessageIfNecessary and resets after each dialog.
	 */
	private int nbCallToGetCurrentFile = 0;

	private PhotosListLoaderManager() {
	}

	public static int getNbPhotoToScan() {
		return nbPhotoToScan;
	}

	public static PhotosListLoaderManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new PhotosListLoaderManager();

		return INSTANCE;
	}



	/**
	 * @return the myFileNames
	 */
	public static ArrayList<JpgPicture> getMyFileNames() {
		return MyFileNames;
	}

	/**
	 * @param myFileNames
	 *            the myFileNames to set
	 */
	public static void setMyFileNames(ArrayList<JpgPicture> myFileNames) {
		MyFileNames = myFileNames;
	}

	/**
	 * @return the number of images, or -1 if no list is loaded
	 */
	public static int getNbImages() {
		return MyFileNames==null?-1:MyFileNames.size();
	}

	/**
	 * @return the curImage
	 */
	public static int getCurImage() {
		return curImage;
	}

	/**
	 * @param curImage
	 *            the curImage to set
	 */
	public static void setCurImage(int curImage) {
		PhotosListLoaderManager.curImage = curImage;
	}

	public void startSearch(Context ctx) {
		curImage = -1;

		MyFileNames = new ArrayList<JpgPicture>();

		String selectedDir = SearchCriterion.getInstance().getDirectory();
		ArrayList<JpgDirectory> listOfDir = DirectoriesListLoaderManager
				.getDirectoriesFilteredWithSettings(ctx, selectedDir, SearchCriterion.getInstance().getLstDirectory());
		nbPhotoToScan = 0;
		for (JpgDirectory jp : listOfDir) {
			nbPhotoToScan += jp.getNbjpg();

		}
		
		long photoToScanLimit = SharedPreferencesManager.getInstance().getPhotoToScanLimit(ctx);

		// When the total exceeds the limit, no directory is loaded and the list stays empty, so
		// curImage stays -1.
		if (nbPhotoToScan <= photoToScanLimit) {
			
			for (JpgDirectory jp : listOfDir) {
				
				loadDirContent(jp, ctx);
				
				
			    
			}
		} 

		// Sorting happens after all directories are loaded, and only on a non-empty list.
		if (MyFileNames.size() > 0) {
			curImage = 0;
			MyFileNames = SortFilesModes.picListSortWithPref(
					MyFileNames, ctx);

		}

	}
	
	
	private void loadDirContent(JpgDirectory myPath, Context ctx) {
		ArrayList<JpgPicture> listFile = myPath.getLstPictures();

		for (JpgPicture jpginlist : listFile) {

				// The check runs before each add, so a list of exactly 2000 still accepts one more
				// and the list can reach 2001 entries.
				if(MyFileNames.size()<=RESULT_SIZE_LIMIT) {
					boolean chkresult = false;
					try {
						// A keyword filter takes precedence over untagged mode. A picture whose
						// read fails is left out because chkresult stays false.
						if (SearchCriterion.getInstance().getLstkeyword().size()>0) {
							File myFile = new File(jpginlist.getFullname());
							try (InputStream is  = new FileInputStream(myFile)) {
								chkresult = checkExifTags(is,  jpginlist.getFullname());
							}
						}else if(SearchCriterion.getInstance().getSelectionMode() == SearchCriterion.SELECT_ONLY_UNTAGGED_MODE) {
							File myFile = new File(jpginlist.getFullname());
							ArrayList<String> keyOfFile;
							try (InputStream is  = new FileInputStream(myFile)) {
								keyOfFile =MetadataHelper.readXPXpKeywords( is  , jpginlist.getFullname());
							}
							if (keyOfFile == null || keyOfFile.size()==0) {
								chkresult = true;
							}
						}else {
							chkresult = true;
						}

					}catch(Exception e) {
						e.printStackTrace();
					}
					if(chkresult) {
						MyFileNames.add(jpginlist);
					}
				}


		}
		


	}
	
	
	/**
	 * Finds the first entry with the same full name and makes it current before delegating. If
	 * nothing matches, curImage is left unchanged and false is returned.
	 */
	public boolean removeIfHasBeenTagged(JpgPicture filepath) {
		boolean chkresult = false;
		int pos=-1;
		for(int j=0;j<MyFileNames.size()&& pos==-1;j++) {
			if(filepath.getFullname().equals(MyFileNames.get(j).getFullname())){
				pos= j;
			}
		}
		if(pos!=-1) {
			curImage = pos;
			chkresult  = removeIfHasBeenTagged();
		}
		return chkresult;
	}
	
	
	/**
	 * Works only in untagged mode. When the current file now has keywords, it is dropped from the
	 * list and true is returned.
	 */
	public boolean removeIfHasBeenTagged() {
		boolean chkresult = false;
		if(curImage>=0 && SearchCriterion.getInstance().getSelectionMode()== SearchCriterion.SELECT_ONLY_UNTAGGED_MODE) {
			try {
				JpgPicture jpginlist = MyFileNames.get(curImage);
				File myFile = new File(jpginlist.getFullname());
				ArrayList<String> keyOfFile;
				try (InputStream is  = new FileInputStream(myFile)) {
					keyOfFile  =MetadataHelper.readXPXpKeywords( is  , jpginlist.getFullname());
				}
				if (keyOfFile != null && keyOfFile.size()>0) {
					MyFileNames.remove(curImage);
					// Keeps curImage in range after removal. For example, removing index 4 of 5
					// moves it to 3, and emptying the list gives -1.
					if(curImage>=MyFileNames.size())
						curImage = MyFileNames.size()-1;
					chkresult = true;
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		return chkresult;
	}
	
	
	private void loadJpgFromAssets(String filename, Context ctx) {
		boolean chkresult = false;
		try {
			if (SearchCriterion.getInstance().getLstkeyword().size()>0) {
				AssetManager assetManager = ctx.getAssets(); 
				InputStream is  = assetManager.open(filename);
				chkresult = checkExifTags(is, filename);
			}else {
				chkresult = true;
			}

		}catch(Exception e) {
			e.printStackTrace();
		}
		if(chkresult) {
			JpgPicture pic = new JpgPicture();
			pic.setPath("Asset dir");
			pic.setName(filename);
			
			MyFileNames.add(pic);
		}

	}
	/**
	 * Returns true when the file's keywords contain every criterion keyword. When the file has no
	 * keywords tag, readXPXpKeywords returns null, the size call throws, and the result stays
	 * false.
	 */
	private boolean checkExifTags(InputStream is, String sourceFile) {
		boolean reto = false;

		try {
			ArrayList<String> keyOfFile = MetadataHelper.readXPXpKeywords(  is, sourceFile);
			ArrayList<Keyword> keyCrit = SearchCriterion.getInstance().getLstkeyword();
			ArrayList<String> keyCriterion = new ArrayList<String>();
			for(Keyword kw : keyCrit) {
				keyCriterion.add(kw.getText());
			}
			// Exact mode: with criteria [a], file keywords [a] match but [a, b] do not, because
			// the counts differ.
			if (SearchCriterion.getInstance().isKeyword1alone()) {
				if(keyOfFile.size()==keyCriterion.size()) {
					keyCriterion.removeAll(keyOfFile);
					if (keyCriterion.size()==0) {
						reto = true; 
					}
				}
				
			}else {
				// Subset mode: with criteria [a], file keywords [a, b] match since 2 >= 1 and a is
				// present.
				if(keyOfFile.size()>=keyCriterion.size()) {
					keyCriterion.removeAll(keyOfFile);
					if (keyCriterion.size()==0) {
						reto = true; 
					}
				}
			}
			

		}catch(Exception e) {
			e.printStackTrace();
		}
		return reto;
	}




	/**
	 * Wraps from the last picture back to the first; an empty list keeps -1, no current picture.
	 */
	public void loadNextPicture() {
		curImage++;
		if (curImage > (MyFileNames.size() - 1)) {
			curImage = MyFileNames.size() > 0 ? 0 : -1;
		}
	}

	/**
	 * Wraps from the first picture to the last. An empty list ends at -1.
	 */
	public void loadPrevPicture() {
		curImage--;
		if (curImage < 0) {
			curImage = MyFileNames.size() - 1;
		}
	
	}
	
	/**
	 * Shows the dialog on every 10th call while getCurrentVersion() returns 2. Under any other
	 * value the counter keeps growing without a dialog.
	 */
	public void showFreeMessageIfNecessary(Context ctx) {
		nbCallToGetCurrentFile++;
		if(nbCallToGetCurrentFile>=10&&SharedPreferencesManager.getInstance().getCurrentVersion()==2) {
			nbCallToGetCurrentFile = 0;
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(R.string.titFreeVersion);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.msgFreeVersion);
			builder.setPositiveButton(R.string.btnOK,
					new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();

		}
	}


	/**
	 * Each call advances the dialog counter and may show the dialog. It returns null when curImage
	 * is -1.
	 */
	public JpgPicture  getCurrentFile(Context ctx) {
		
		showFreeMessageIfNecessary(ctx);
		return curImage >= 0?MyFileNames.get(curImage):null;

	}
	
	public ArrayList<String>  getCurFileXPKeyword(Context ctx) {
		ArrayList<String> list = null;
		if (curImage >=0) {
			try {
				JpgPicture myFileName = this.getCurrentFile(ctx);
				File myFile = new File(myFileName.getFullname());
				try (InputStream is  = new FileInputStream(myFile)) {
					// The full path opens the stream, but only the bare name is passed to the
					// metadata reader. Read errors are printed and give null.
					list = MetadataHelper.readXPXpKeywords(is, myFileName.getName());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}


}
