/*
 * Spinner adapter that puts a non-selectable prompt row in front of the given strings, shifting
 * every real item down by one position. getCount, getItem, isEnabled and getDropDownView all treat
 * position 0 as the prompt and map position n to array index n - 1, so they must stay consistent
 * with each other.
 */
package com.welvabex.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvabex.R;

public class CustomArrayAdapter<T> extends ArrayAdapter<String>
{

    public CustomArrayAdapter(Context context, int textViewResourceId, String[] objects)
    {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View row;
        // Rows are inflated fresh on every call and convertView is ignored; position 0 shows the
        // spinnertitle string in the prompt layout rather than the text getItem(0) returns.
        if (position == 0)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = (LinearLayout) inflater.inflate(R.layout.spinner_prompt_linear_layout, parent, false);
            TextView label = (TextView) row.findViewById(R.id.promptdropdownlist);
            label.setText(getContext().getResources().getString(R.string.spinnertitle));
        }
        else
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = (LinearLayout) inflater.inflate(R.layout.spinner_linear_layout, parent, false);
            TextView label = (TextView) row.findViewById(R.id.dropdownlist);
            label.setText(getItem(position));
        }
        return row;
    }

    @Override
    public int getCount()
    {
        // One extra slot for the prompt, so an empty array still yields a count of 1.
        return super.getCount() + 1;
    }

    @Override
    public String getItem(int position)
    {
        if (position == 0)
        {
            return "Select Existing Device...";
        }
        else
        {
            // Example: position 3 returns objects[2].
            return super.getItem(position - 1);
        }
    }

    @Override
    public boolean isEnabled(int position)
    {
        if (position == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

}
