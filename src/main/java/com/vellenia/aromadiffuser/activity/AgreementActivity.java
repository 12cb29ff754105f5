/*
 * Shows one bundled PDF in a PDFView. A "position" extra of "1" selects the privacy policy title
 * and pdf_yinsi.pdf; any other value selects the user agreement and pdf_xieyi.pdf. setPdf starts
 * loading from assets before the title text is set, and the activity registers itself as both the
 * load-complete and the page-error listener.
 */
package com.vellenia.aromadiffuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.vellenia.aromadiffuser.R;

public class AgreementActivity extends BaseActiviy implements OnLoadCompleteListener, OnPageErrorListener {
    private PDFView pdfView;
    private TextView title_text;
    /**
     * String resource id for the title, chosen together with the PDF file.
     */
    private int titleName;
    private String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        pdfView =(PDFView) findViewById(R.id.pdfView);
        if (getIntent() != null) {
            position = getIntent().getStringExtra("position");
            if(position.equals("1")){
                titleName = R.string.privacy_policy;
                setPdf("pdf_yinsi.pdf");
            }else{
                titleName = R.string.user_agreement;
                setPdf("pdf_xieyi.pdf");
            }
        }
        title_text = findViewById(R.id.title_text);
        title_text.setText(titleName);
        Button backBt = findViewById(R.id.backBt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Loads the asset from page 0 with annotations rendered, a scroll handle and 10 dp between
     * pages; results go to loadComplete and onPageError below.
     */
    private void setPdf(String name){
        pdfView.fromAsset(name)
                .defaultPage(0)
                .onLoad(this)
                .onPageError(this)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp
                .load();
    }

    /**
     * Both callbacks are empty, so load completion and page errors have no effect on the screen.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }
}
