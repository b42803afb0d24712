package app.viewer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import app.view.PdfScrollHandle;
import pdftoimage.converter.R;

/**
 * Shows a PDF from a content Uri or a file path in a PDFView. A constructor sets the source and
 * optional password. onSaveInstanceState and onCreate carry the source across recreation, and
 * onViewCreated builds the PDFView configurator and loads the document. The fragment adds its own
 * options menu and hides the select-all and view-file items.
 */
public class PdfViewerFragment extends Fragment {

    public AppCompatActivity activity;
    public PDFView pdfView;
    public String filePath;
    public String password;
    public Uri fileUri;
    /**
     * Page the document opens at, zero-based, so 0 is the first page.
     */
    public int pageNumber;

    /** Used when the fragment is recreated: onCreate takes the file back from the saved state, not the password. */
    public PdfViewerFragment() {
        pageNumber = 0;
    }

    public PdfViewerFragment(Uri uri, String password) {
        pageNumber = 0;
        this.fileUri = uri;
        this.password = password;
    }

    public PdfViewerFragment(String fileName, String password) {
        pageNumber = 0;
        this.filePath = fileName;
        this.password = password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only on recreation; a fresh fragment keeps what its constructor set.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            filePath = savedInstanceState.getString("filePath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        outState.putString("filePath", filePath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

        }

        // False lets other handlers process the item.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        // Both ids must exist in the menu at this point, since findItem returns null and
        // setVisible would then throw.
        item = menu.findItem(R.id.item_select_all);
        item.setVisible(false);
        item = menu.findItem(R.id.item_view_file);
        item.setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_pdfview, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdfview, container, false);
        this.pdfView = view.findViewById(R.id.pdfView);
        pdfView.setBackgroundColor(Color.parseColor("#dddddd"));
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Document source is either the content Uri or the file path
        PDFView.Configurator configurator;
        // A Uri wins when both are set; otherwise filePath must be non-null, as new File(null)
        // throws.
        if(fileUri != null) {
            configurator = this.pdfView.fromUri(fileUri);
        } else {
            configurator = this.pdfView.fromFile(new File(filePath));
        }
        configurator.enableSwipe(true);
        // Pages scroll vertically.
        configurator.swipeHorizontal(false);
        configurator.enableDoubletap(true);
        configurator.enableAnnotationRendering(true);
        configurator.scrollHandle(new PdfScrollHandle(getActivity()));
        configurator.defaultPage(pageNumber);
        configurator.spacing(3);

        // The password is applied only when one was given.
        if(password != null) configurator.password(password);

        // Must come last: the options set above apply to this load.
        configurator.load();
    }

}
