/*
 * Shows a Connection model as a row with the actor's image, the actor's name and a box of action
 * buttons. makeCustomView inflates the connection layout. setTypedModel then caches
 * model.asConnection() in the connection field, which updateFields reads, so setTypedModel has to
 * run before updateFields. The text colour comes from the general model, while the content comes
 * from the typed connection.
 */
package com.ralverio.gtsport.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralverio.gtsport.R;
import com.ralverio.gtsport.core.ColorType;
import com.ralverio.gtsport.core.Connection;
import com.ralverio.gtsport.utility.Formatters;

public class ConnectionCustomView extends GTSCustomView {

    @BindView(R.id.connection_image)
    SimpleDraweeView connectionImage;
    @BindView(R.id.connection_name)
    TextView connectionName;
    @BindView(R.id.connection_button_box)
    LinearLayout connectionButtonBox;

    public ConnectionCustomView(Context context) {
        super(context);
    }

    public ConnectionCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectionCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public static ConnectionCustomView makeCustomView(LayoutInflater inflator, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout parameters; the cast holds only if
        // the layout's root element is this class.
        return (ConnectionCustomView) inflator.inflate(R.layout.connection, parent, false);
    }

    /**
     * Null until setTypedModel runs.
     */
    Connection connection;

    @Override
    protected void setTypedModel() {
        connection = model.asConnection();
    }

    @Override
    protected void updateFields() {
        super.updateFields();

        // With no actor the name keeps its earlier text, so a reused view can still show a
        // previous actor's name.
        if (connection.actor() != null) {
            connectionName.setText(connection.actor().name());
        }
        connectionName.setTextColor(model.color(ColorType.TEXT));

        Formatters.setAutoSizeText(connectionName, 14);

        getRemoteActorImage(connectionImage, connection.actor());

        buttonifyActions(connectionButtonBox, connection.actions());
    }
}
