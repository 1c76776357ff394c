/*
 * Shows server entries as list rows, finding the row layout, view ids and strings by name at
 * runtime through CompanionUtilResource. getView reuses or inflates a row, writes the server name,
 * and then writes a status label chosen by the status code. The list it reads rows from is the
 * same one handed to ArrayAdapter.
 */
package com.ralverio.companionutil;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/***
* サーバ情報の一覧を表示するアダプタクラス
***/
public class CompanionUtilServerListAdapter extends ArrayAdapter<CompanionUtilServerData> {
    private static final String logTag = "CompanionUtilServerListAdapter";
    private ArrayList<CompanionUtilServerData> servers; // サーバ情報配列
    private LayoutInflater mInflater;
    private Context context;

    CompanionUtilServerListAdapter(Context context, int textViewResourceId,
                                   ArrayList<CompanionUtilServerData> objects) {
        super(context, textViewResourceId, objects);
        // getView indexes into this reference, so the list must hold the entries the adapter
        // counts.
        this.servers = objects;
        mInflater    = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    private int findIdResource(String idName) {
        return CompanionUtilResource.getResourceId(context, "id", idName);
    }

    private int findLayoutResource(String layoutName) {
        return CompanionUtilResource.getResourceId(context, "layout", layoutName);
    }

    private int findStringResource(String stringName) {
        return CompanionUtilResource.getResourceId(context, "string", stringName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are recycled; a recycled view gets its name and status text again below.
        if (view == null) {
            // attachToRoot is false because the parent AdapterView adds the returned row itself.
            view = mInflater.inflate(findLayoutResource("companionutil_layout_column"), parent, false);
        }

        // A null entry returns the row unchanged, so a recycled row keeps the previous server's
        // text.
        CompanionUtilServerData item = servers.get(position);

        if (item != null) {
            CompanionUtilLogUtil.debug(logTag, "getView pos=" + position + " item.getName=" + item.getName());
            // システム名称
            TextView txtCmp   = (TextView)view.findViewById(findIdResource("com_ralverio_companionutil_id_column_name"));
            txtCmp.setText(item.getName());
            // 状態(1: 起動中, 2: スタンバイ中、それ以外は表示しない)
            TextView txtRest  = (TextView)view.findViewById(findIdResource("com_ralverio_companionutil_id_column_status"));
            Resources resources;
            String   status;
            // Only status 1 or 2 have a label; any other status clears the text a recycled row
            // showed.
            switch (item.getStatus()) {
                case 1:
                    resources = this.context.getResources();
                    status = "com_ralverio_companionutil_msg_comp_running";
                    break;
                case 2:
                    resources = this.context.getResources();
                    status = "com_ralverio_companionutil_msg_comp_rest";
                    break;
                default:
                    txtRest.setText("");
                    return view;
            }
            // The id is looked up by name on each call. For example, status 2 shows the text of
            // com_ralverio_companionutil_msg_comp_rest.
            txtRest.setText(resources.getString(findStringResource(status)));
        }

        return view;
    }
}
