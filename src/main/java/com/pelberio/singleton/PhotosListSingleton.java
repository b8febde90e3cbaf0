package com.pelberio.singleton;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelberio.android.R;
import com.pelberio.bean.JpgDirectory;
import com.pelberio.bean.JpgPicture;
import com.pelberio.bean.Keyword;
import com.pelberio.helper.DirectoriesListHelper;
import com.pelberio.helper.MetadataHelper;
import com.pelberio.helper.SortFilesModesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The Class PhotosListSingleton.
 */
public class PhotosListSingleton {
	
	/**
	 * Most state is static, so every caller shares one result list and one cursor.
	 */
	private static PhotosListSingleton INSTANCE = null;
	/** Liste des photos résultat de la recherche */
	private static ArrayList<JpgPicture> MyFileNames;
	
	public static int RESULT_SIZE_LIMIT = 2000; 
	
	/** indice de l'image en cours de taggage. */
	private static int curImage= -1;
	
	//Compteur de lectures de fichiers après lequel on affiche un message de la version gratuite.
	private int nbCallToGetCurrentFile = 0;
	private static int nbPhotoToScan;
		
    // Constructeur privé
    private PhotosListSingleton()
    {}

    public static PhotosListSingleton getInstance(){
        if(INSTANCE == null){
             INSTANCE = new PhotosListSingleton();  
        }
        return INSTANCE;
    }
    
    public static int getNbPhotoToScan() {
		return nbPhotoToScan;
	}
	


	/**
	 * Gets the my file names.
	 * 
	 * @return the my file names
	 */
	public static ArrayList<JpgPicture> getMyFileNames() {
		return MyFileNames;
	}
	public static void setMyFileNames(ArrayList<JpgPicture> myFileNames) {
		MyFileNames = myFileNames;
	}
	public static int getNbImages(){
		// -1 means no search has run yet, as distinct from 0 for an empty result.
		if ( MyFileNames == null )
			return -1;
		else
			return MyFileNames.size();
	}
	
	

	/**
	 * Gets the cur image.
	 * 
	 * @return the cur image
	 */
	public static int getCurImage() {
		return curImage;
	}
	
	/**
	 * Sets the cur image.
	 * 
	 * @param curImage the new cur image
	 */
	public static void setCurImage(int curImage) {
		PhotosListSingleton.curImage = curImage;
	}

	/**
	 * Start search.
	 */
	public void startSearch(Context ctx ) {
		// Reset first: if nothing matches, curImage stays -1 and getCurrentFile returns null.
		curImage = -1;
		MyFileNames = new ArrayList<JpgPicture>();
		String selectedDir = SearchCriterionSingleton.getInstance().getDirectory();
		ArrayList<JpgDirectory> listOfDir = DirectoriesListHelper.getDirectoriesFilteredWithSettings(ctx, selectedDir,SearchCriterionSingleton.getInstance().getLstDirectory());
		nbPhotoToScan = 0;
		for ( JpgDirectory jp : listOfDir ) {
			nbPhotoToScan = nbPhotoToScan+ jp.getNbjpg();
		}
		//Si le nombre de photo à scanner est trop important, pas d'analyse de contenu de fichier sans message.
		//La liste MyFileNames reste vide pour le moment.
		long photoToScanLimit = SharedPreferencesSingleton.getInstance().getPhotoToScanLimit(ctx);
		// Above the limit no file is opened and the result stays empty, while nbPhotoToScan still
		// reports the total.
		if ( nbPhotoToScan <= photoToScanLimit ) {
			for ( JpgDirectory jp : listOfDir ) {
				loadDirContent(jp,ctx) ;
			}
		}
		// Sorting runs after all directories are loaded, so the size limit keeps files in
		// directory order, not sort order.
		if (MyFileNames.size() > 0 ) {
			curImage = 0;
			//Une fois les photos chargées, le tri d'affichage personalisé remet la liste dans l'ordre.
			MyFileNames = SortFilesModesHelper.picListSortWithPref(MyFileNames, ctx);	
		}
	}


	/**
	 * Load dir content.
	 * 
	 * @param myPath the my path
	 */
	private void loadDirContent(final JpgDirectory myPath,Context ctx) {
		ArrayList<JpgPicture> listFile = myPath.getLstPictures();
		for ( JpgPicture jpginlist:listFile) {
			// Size is checked before the add, so the list can hold RESULT_SIZE_LIMIT + 1 entries,
			// 2001 by default.
			if ( MyFileNames.size() <= RESULT_SIZE_LIMIT ) {
				boolean chkresult = false;
				try {
					// Keyword criteria take precedence over selection mode. Any read failure
					// leaves the file out.
					if ( SearchCriterionSingleton.getInstance().getLstkeyword().size() > 0 ) {
						File myFile   = new  File(jpginlist.getFullname());
						try (InputStream is = new FileInputStream(myFile)) {
							chkresult = checkExifTags(is, jpginlist.getFullname()) ;
						}
					} else {
						// Untagged mode keeps only files with no keywords. Every other mode keeps
						// all files.
						if ( SearchCriterionSingleton.getInstance().getSelectionMode() == SearchCriterionSingleton.SELECT_ONLY_UNTAGGED_MODE ) {
							File myFile   = new  File(jpginlist.getFullname());
							ArrayList<String> keyOfFile;
							try (InputStream is = new FileInputStream(myFile)) {
								keyOfFile =   MetadataHelper.readXPXpKeywords(is,  jpginlist.getFullname());
							}
							if ( keyOfFile == null || keyOfFile.size() == 0) {
								chkresult = true;
							}
						} else {
							chkresult = true;
						}
					}
				} catch (Exception e) {
					chkresult = false;
				}
				if ( chkresult ) {
					MyFileNames.add(jpginlist);
				}
			}
		}
	}
	/** Se positionne sur le fichier donné et l'enlève de la liste si il est déjà taggé.
	 * @param filepath le fichier à rechercher dans la liste
	 * @return true, si une suppression à été faite
	 * @throws Exception
	 */
	public boolean removeIfHasBeenTagged ( final JpgPicture filepath) throws Exception {
		int pos = -1;
		boolean chkresult = false;
		// Stops at the first match on full name. If none matches, curImage is left unchanged and
		// false is returned.
		for ( int j=0; j< MyFileNames.size() && pos == -1; j++ ) {
			if ( filepath.getFullname().equals(MyFileNames.get(j).getFullname()) ) {
				pos = j;
			}
		}
		if ( pos != -1 ) {
			curImage = pos;
			chkresult = this.removeIfHasBeenTagged();
		}
		return chkresult;
	}

	/** Enlève le fichier courant de la liste si il est déjà taggé.
	 * @return true, si une suppression à été faite
	 * @throws Exception
	 */
	public boolean removeIfHasBeenTagged () throws Exception {
		boolean chkresult = false;
		if ( curImage >= 0 ) {
			if ( SearchCriterionSingleton.getInstance().getSelectionMode() ==SearchCriterionSingleton.SELECT_ONLY_UNTAGGED_MODE ) {
				JpgPicture jpginlist = MyFileNames.get(curImage);
				File myFile   = new  File(jpginlist.getFullname());
				ArrayList<String> keyOfFile;
				try (InputStream is = new FileInputStream(myFile)) {
					keyOfFile =   MetadataHelper.readXPXpKeywords(is,  jpginlist.getFullname());
				}
				if ( keyOfFile != null && keyOfFile.size() > 0) {
					//on tombe sur une photo taggée en mode SelectionMode.SELECT_ONLY_UNTAGGED_MODE on l'enleve de la liste.
					MyFileNames.remove(curImage);
					// Keeps curImage valid after removing the last entry. An emptied list gives
					// -1.
					if ( curImage >= MyFileNames.size() ) {
						curImage = MyFileNames.size()-1;
					}					
					chkresult = true;
				}
			}
		}
		return chkresult;
	}


	/**
	 * Check exif tags.
	 * 
	 * @param is the is
	 * @param sourceFile the source file
	 * @return true, if successful
	 */
	private boolean checkExifTags(final InputStream is,final String sourceFile){
		boolean reto=false;
		try
		{	
		
			ArrayList<String> keyOfFile =   MetadataHelper.readXPXpKeywords(is,sourceFile);
			ArrayList<Keyword> keyCrit = SearchCriterionSingleton.getInstance().getLstkeyword();
			ArrayList<String> keyCriterion = new ArrayList<String>();
			for (Keyword kw :keyCrit ) {
				keyCriterion.add(kw.getText());
			}
			// With criteria {a, b}, file {a, b} matches in both modes, but file {a, b, c} matches
			// only when keyword1alone is false. A null keyword list throws and yields false.
			if ( SearchCriterionSingleton.getInstance().isKeyword1alone() ) {
				if ( keyOfFile.size() == keyCriterion.size() ) {
					keyCriterion.removeAll(keyOfFile);
					if ( keyCriterion.size() == 0 ) {
						reto=true;
					}
				}
			} else {
				if ( keyOfFile.size() >= keyCriterion.size() ) {
					keyCriterion.removeAll(keyOfFile);
					if ( keyCriterion.size() == 0 ) {
						reto=true;
					}
				}
			}
		} catch (Exception e) {
		 
		}
		return reto;
	}
	
	
	/**
	 * Load next picture.
	 * 
	 */
	public void loadNextPicture() {
		// Wraps from the last image to the first; an empty list keeps -1, no current image.
		curImage++;
		if ( curImage > MyFileNames.size()-1 )
			curImage=MyFileNames.size() > 0 ? 0 : -1;
	}
	
	
	
	
	/**
	 * Load prev picture.
	 * 
	 */
	public void loadPrevPicture() {
		// Wraps from the first image to the last.
		curImage--;
		if ( curImage < 0 )
			curImage=MyFileNames.size()-1;
	}
	
	
	/**
	 * Show free message if necessary.
	 * 
	 * @param ctx the ctx
	 */
	public void showFreeMessageIfNecessary (final Context ctx) {
		nbCallToGetCurrentFile++;
		// The counter resets only when the dialog is shown, so in the free version it appears on
		// every 10th call.
		if ( nbCallToGetCurrentFile >= 10 ) {
			// 2 : version gratuite
			if (SharedPreferencesSingleton.getInstance().getCurrentVersion() == 2) {
				nbCallToGetCurrentFile=0;
			    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			    builder.setTitle(R.string.titFreeVersion);
			    builder.setIcon(android.R.drawable.ic_dialog_alert);
			    builder.setMessage(R.string.msgFreeVersion);
			    builder.setPositiveButton(R.string.btnOK,
			    		new DialogInterface.OnClickListener(){
			            @Override
			            public void onClick(DialogInterface dialog, int id) {
			            	dialog.dismiss();
			            }
			        });
			    builder.show();
			}
		}
	}

	/**
	 * Gets the current file.
	 * 
	 * @return the current file
	 */
	public JpgPicture getCurrentFile(Context ctx) {
		// Every lookup counts toward the free-version message, including calls made through
		// getCurFileXPKeyword.
		showFreeMessageIfNecessary(ctx);
		JpgPicture myFile = null;
		if ( curImage >= 0 ) {
			myFile = MyFileNames.get(curImage);
		}
		return myFile;
	}

	/**
	 * Gets the cur file keyword.
	 *
	 * @return the cur file keyword
	 * @throws Exception the exception
	 */
	public ArrayList<String> getCurFileXPKeyword(Context ctx) throws Exception{
		// Precondition: a current file exists. With curImage at -1 this returns null.
		JpgPicture myFileName = this.getCurrentFile(ctx);
		File myFile   = new  File(myFileName.getFullname());
		try (InputStream is = new FileInputStream(myFile)) {
			return MetadataHelper.readXPXpKeywords(is,myFileName.getName());
		}
	}
}
