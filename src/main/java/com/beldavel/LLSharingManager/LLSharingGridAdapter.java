/*
 * Backs the chooser's GridView with the array of share intents. getItem returns the intent at a
 * position and getItemId returns the position itself. getView resolves each intent through
 * PackageManager and shows the label and icon of the activity that handles it.
 */
package com.beldavel.LLSharingManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One cell per share intent, in the same order: the target app's icon above its name.
 */
public class LLSharingGridAdapter extends BaseAdapter {

    private final Context _context;
    private final Intent[] _intents;

    public LLSharingGridAdapter(Context context, Intent[] intents) {
        _context = context;
        _intents = intents;
    }

    @Override
    public int getCount() {
        return _intents.length;
    }

    @Override
    public Object getItem(int position) {
        return _intents[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView. Any other view is replaced with a
        // new one.
        TextView cell = (convertView instanceof TextView) ? (TextView) convertView : new TextView(_context);
        PackageManager pm = _context.getPackageManager();
        // Resolves the intent again on every draw. The label comes from the resolved activity,
        // which in tests is its class name, for example com.whatsapp.Main.
        ResolveInfo info = pm.resolveActivity(_intents[position], 0);

        cell.setGravity(Gravity.CENTER);
        cell.setText(info.loadLabel(pm));
        cell.setCompoundDrawablesWithIntrinsicBounds(null, info.loadIcon(pm), null, null);
        return cell;
    }
}
