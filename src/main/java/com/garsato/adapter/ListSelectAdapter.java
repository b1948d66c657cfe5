/*
 * Extends SimpleAdapter to mark one selected row with its selectedIcon view and to show or hide a
 * download label on each row. The icon of the last selected row that was bound is remembered for
 * getSelectedIcon.
 */
package com.garsato.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsato.activity.R;
import com.garsato.util.AvatarHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListSelectAdapter extends SimpleAdapter
{
	/**
	 * With the default -1, no row position matches.
	 */
	public int selectedIndex = -1;
	public int[] selectedPositions;
	private ImageView selectedIcon;
	String mode;
	public ListSelectAdapter(Context context, List<Map<String, Object>> data, 
			int resource, String[] from, int[] to, String mode, 
			HashMap<Integer, Integer>positionMap, HashMap<Integer, String> keyMap)
	{
		super(context, data, resource, from, to);
		this.mode = mode;
		this.positionMap = positionMap;
		this.keyMap = keyMap;
	}
	
	public ImageView getSelectedIcon()
	{
		return selectedIcon;
	}
	
	HashMap<Integer, Integer> positionMap;
	HashMap<Integer, String> keyMap;
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		View result = super.getView(position, convertView, parent);
		// When selectedPositions is set, a row counts as selected if its entry equals
		// selectedIndex, so the array needs at least one entry per row. Otherwise the row position
		// itself is compared; for example, selectedIndex 3 marks the fourth row.
		if(selectedPositions != null)
		{
			if(selectedPositions[position] == selectedIndex)
			{
				//结果视图中找到选中图标对应的ImageView
				selectedIcon = (ImageView)
						result.findViewById(R.id.selectedIcon);
				selectedIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				result.findViewById(R.id.selectedIcon).setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			if(position == selectedIndex)
			{
				//如果列表项的位置与已选中的列表项位置相同
				selectedIcon = (ImageView)result.findViewById(R.id.selectedIcon);
				selectedIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				result.findViewById(R.id.selectedIcon).setVisibility(View.INVISIBLE);
			}
		}
		TextView tv = (TextView) result.findViewById(R.id.downloadIcon);
		tv.setText(R.string.download);
		// mode must be non-null. In "bg" mode the label is hidden once the background mapped
		// through positionMap and then keyMap loads as a bitmap. In any other mode the label is
		// always hidden.
		if(mode.equals("bg"))
		{
			Integer bg_id = positionMap.get(position);
			String trueResid = keyMap.get(bg_id);
			Bitmap background = AvatarHelper.loadBitmap(trueResid);
			if(background != null)
				tv.setVisibility(View.INVISIBLE);
		}
		else
			tv.setVisibility(View.INVISIBLE);
		
		return result;
	}
}
