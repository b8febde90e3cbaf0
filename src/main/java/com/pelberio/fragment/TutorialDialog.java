/*
 * Shows an eight-page tutorial in a dialog, one image and one caption per page, and lets the user
 * step through it. onCreateView fills two parallel lists with asset file names and caption
 * strings, wires the Next and Prev controls, and shows page 0. loadNextPage and loadPrevPage move
 * the shared curPage index, and loadPage redraws the dialog from it. Going past the last page
 * dismisses the dialog. Each step catches its own exceptions and reports them through
 * MessageHelper as a toast.
 */
package com.pelberio.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelberio.android.R;
import com.pelberio.helper.MessageHelper;
import com.pelberio.singleton.ScreenSizeSingleton;

import java.io.InputStream;
import java.util.ArrayList;

public class TutorialDialog extends DialogFragment {
    private Resources res;
    private ImageView imgTuto;
    private TextView txtTuto;
    private ImageButton bPrev;
    private Context ctx=null;
    private TextView tNext;
    private TextView tPrev;
    /**
     * lstPictures and lstComments are parallel lists: index i of each describes page i, so both
     * must keep the same length and order for loadPage to pair an image with its caption.
     */
    private ArrayList<String> lstPictures =new ArrayList<String>();
    private ArrayList<String> lstComments =new ArrayList<String>();
    /**
     * Index into both lists of the page on screen; it is -1 until onCreateView sets it to 0.
     */
    private int curPage;

    public TutorialDialog() {
        this.curPage = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
            ctx=rootView.getContext();
            res=getResources();
            lstPictures.add("tutorialpage01.jpg");
            lstPictures.add("tutorialpage02.jpg");
            lstPictures.add("tutorialpage03.jpg");
            lstPictures.add("tutorialpage04.jpg");
            lstPictures.add("tutorialpage05.jpg");
            lstPictures.add("tutorialpage06.jpg");
            lstPictures.add("tutorialpage07.jpg");
            lstPictures.add("tutorialpage08.jpg");
            lstComments.add(res.getString(R.string.lblTutoPage01));
            lstComments.add(res.getString(R.string.lblTutoPage02));
            lstComments.add(res.getString(R.string.lblTutoPage03));
            lstComments.add(res.getString(R.string.lblTutoPage04));
            lstComments.add(res.getString(R.string.lblTutoPage05));
            lstComments.add(res.getString(R.string.lblTutoPage06));
            lstComments.add(res.getString(R.string.lblTutoPage07));
            lstComments.add(res.getString(R.string.lblTutoPage08));
            // Removing the title bar must happen here, before the dialog installs the returned
            // view as its content.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            TextView txtHeader = (TextView)rootView.findViewById(R.id.txtHeader);
            txtHeader.setText(res.getString(R.string.lblTutorial));
            ImageButton bNext = (ImageButton)rootView.findViewById(R.id.btnTutoNext);
            tNext = (TextView)rootView.findViewById(R.id.txtTutoNext);
            // The Next text and the Next image button share one handler, and the same holds for
            // Prev below, so either control of a pair gives the same result.
            tNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadNextPage();
                }
            });
            bNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadNextPage();
                }
            });
            bPrev = (ImageButton)rootView.findViewById(R.id.btnTutoPrev);
            tPrev = (TextView)rootView.findViewById(R.id.txtTutoPrev);
            tPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPrevPage();
                }
            });
            bPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPrevPage();
                }
            });
            imgTuto = (ImageView)rootView.findViewById(R.id.imgTuto);
            txtTuto = (TextView)rootView.findViewById(R.id.txtTuto);
            // The views must be looked up before this first loadPage call, because loadPage writes
            // into imgTuto, txtTuto and the Prev and Next controls.
            curPage = 0;
            loadPage();
        } catch (Exception e) {
            MessageHelper.displayExceptionMessage(ctx, e.getMessage());
        }

        return rootView;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // getDialog() is null when the fragment is not shown as a dialog, so the window can
            // only be sized when it exists.
            if (getDialog() != null) {
                int dialogWidth = ScreenSizeSingleton.getInstance().getWidthPixelsForDialog();
                int dialogHeight = ScreenSizeSingleton.getInstance().getHeightPixelsForDialog();
                // This runs after super.onStart so the dialog window already exists; the sizes
                // from ScreenSizeSingleton then replace the layout's own sizing.
                getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
            }
        } catch (Exception e) {
            MessageHelper.displayExceptionMessage(ctx, e.getMessage());
        }
    }

    private void loadNextPage() {
        try {
            // With 8 pages, tapping Next on index 7 moves to 8, which is greater than 7, so the
            // dialog closes instead of loading a page.
            curPage++;
            if (curPage>lstPictures.size()-1)
            {
                getDialog().dismiss();
            }
            else
            {
                loadPage();
            }
        } catch (Exception e) {
            MessageHelper.displayExceptionMessage(ctx, e.getMessage());
        }
    }

    public void loadPrevPage() {
        try {
            // The index is clamped at 0, so Prev on the first page just reloads page 0.
            curPage--;
            if (curPage<0)
            {
                curPage = 0;
            }
            loadPage();
        } catch (Exception e) {
            MessageHelper.displayExceptionMessage(ctx, e.getMessage());
        }
    }

    /**
     * Puts the caption on screen and hides Prev on page 0. On the last page the Next label changes
     * to the exit text. It then loads the image. Exceptions from the asset read propagate to the
     * calling method's catch.
     */
    private void loadPage() throws Exception {
        txtTuto.setText(lstComments.get(curPage));
        if (curPage==0)
        {
            bPrev.setVisibility(View.INVISIBLE);
            tPrev.setVisibility(View.INVISIBLE);
        }
        else
        {
            bPrev.setVisibility(View.VISIBLE);
            tPrev.setVisibility(View.VISIBLE);
        }
        if (curPage==lstPictures.size() -1)
        {
            tNext.setText(res.getString(R.string.lblExitTutoPage));
        }
        else
        {
            tNext.setText(res.getString(R.string.lblNextTutoPage));
        }
        AssetManager manager = ctx.getAssets();
        // The asset named for this page is opened, decoded at full size and closed before the
        // bitmap is shown.
        InputStream open = manager.open(lstPictures.get(curPage));
        Bitmap bitmap = BitmapFactory.decodeStream(open);
        open.close();
        imgTuto.setImageBitmap(bitmap);
    }
}
