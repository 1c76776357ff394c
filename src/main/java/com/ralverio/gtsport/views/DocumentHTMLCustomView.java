/*
 * Renders a Document as styled text by reading the app asset named by its resource's local
 * reference and passing the content through Html.fromHtml. setTypedModel stores model.asDocument()
 * in document, which updateFields needs, so it must run first. updateFields sets horizontal
 * padding, reads the asset line by line, and shows the text only when the read succeeds.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Document;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DocumentHTMLCustomView extends GTSCustomView {

    @BindView(R.id.document_html_text)
    TextView documentHtmlText;


    public DocumentHTMLCustomView(Context context) {
        super(context);
    }

    public DocumentHTMLCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentHTMLCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public static DocumentHTMLCustomView makeCustomView(LayoutInflater inflator, ViewGroup parent) {
        return (DocumentHTMLCustomView) inflator.inflate(R.layout.document_html, parent, false);
    }

    Document document;

    @Override
    protected void setTypedModel() {
        document = model.asDocument();
    }

    @Override
    protected void updateFields() {
        super.updateFields();

        // getDimension gives pixels as a float and the cast truncates, so 12.75 becomes a 12 pixel
        // margin.
        int margin = (int) getResources().getDimension(R.dimen.cell_margin);

        // Only the sides get the margin; top and bottom padding are set to zero.
        setPadding(margin, 0, margin, 0);

        // Without a local reference nothing below runs, so the text view keeps its prior
        // visibility and content.
        if (document.resource().getLocalRef() != null) {
            // The asset and its reader are closed when the block ends, read or not.
            try (InputStream is = this.activity.getAssets().open(document.resource().getLocalRef());
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a '\n' is put back after every line,
                    // including the last.
                    stringBuilder.append(line);
                    stringBuilder.append('\n');
                }

                // Set visible again because an earlier failed read may have left the view GONE.
                documentHtmlText.setVisibility(VISIBLE);
                documentHtmlText.setTextColor(model.color(ColorType.LIGHT_TEXT));
                documentHtmlText.setText(Html.fromHtml(stringBuilder.toString()));
            } catch (IOException e) {
                // A read failure hides the text view, so no earlier document shows; nothing is
                // reported to the user.
                documentHtmlText.setVisibility(GONE);
                e.printStackTrace();
            }
        }

    }
}
