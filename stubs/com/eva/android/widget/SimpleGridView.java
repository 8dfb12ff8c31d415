// Stand-in for the maker's Android framework class com.eva.android.widget.SimpleGridView: only the members this app calls.
package com.eva.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.im.R;

import java.util.ArrayList;

/**
 * A grid of elements (icon above text); clicking one runs its action.
 */
public class SimpleGridView extends GridView
{
	public SimpleGridView(Context context)
	{
		this(context, null);
	}

	public SimpleGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setNumColumns(4);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DefaultElementDTO e = (DefaultElementDTO)parent.getItemAtPosition(position);
				e.getAction().actionPerformed(e);
			}
		});
	}

	public void setData(ArrayList<DefaultElementDTO> data)
	{
		setAdapter(new ArrayAdapter<DefaultElementDTO>(getContext(), 0, data) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if(convertView == null)
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.fw_grid_item, parent, false);
				DefaultElementDTO e = getItem(position);
				((ImageView)convertView.findViewById(R.id.fw_grid_item_icon)).setImageDrawable(e.getIcon());
				((TextView)convertView.findViewById(R.id.fw_grid_item_text)).setText(e.getTitle());
				return convertView;
			}
		});
	}

	public static class DefaultElementDTO
	{
		private final Action action;
		private final String title;
		private final Drawable icon;

		public DefaultElementDTO(Action action, String title, Drawable icon)
		{
			this.action = action;
			this.title = title;
			this.icon = icon;
		}

		public Action getAction()
		{
			return action;
		}

		public String getTitle()
		{
			return title;
		}

		public Drawable getIcon()
		{
			return icon;
		}
	}
}
