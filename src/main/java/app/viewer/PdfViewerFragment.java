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

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import app.ui.view.PageScrollHandle;
import pdftoimage.converter.R;

public class PdfViewerFragment extends Fragment {

    public b.b.k.h activity;
    public PDFView pdfView;
    public String filePath;
    public String password;
    public Uri fileUri;
    public int pageNumber;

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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (b.b.k.h) getActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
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
        PDFView.b_2 configurator;
        if(fileUri != null) {
            configurator = this.pdfView.new b_2(new c.c.a.a.k.c_2(fileUri), null);
        } else {
            configurator = this.pdfView.new b_2(new c.c.a.a.k.b_2(new File(filePath)), null);
        }
        configurator.c = true;
        configurator.h = false;
        configurator.d = true;
        configurator.i = true;
        configurator.k = new PageScrollHandle(activity);
        configurator.g = pageNumber;
        configurator.m = 3;

        if(password != null) configurator.j = password;

        configurator.a();
    }

}
