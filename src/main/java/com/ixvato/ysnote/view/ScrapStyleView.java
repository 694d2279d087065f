/*
 * Coordinates a pen style panel made of sixteen color radio buttons spread over two radio groups,
 * a saturation/value picker, a hue bar and a ScrapBrushView for width. initResources finds these
 * children by id, so it must be called after they exist. It wires the listeners, loads the button
 * colors from a resource array, and sets every picker from the saved pen color and width in
 * AppEnvironment. The pickers call back onChangeSV, onChangeHue and onChangeWidth, which update
 * mColor or mWidth and forward the change to the OnStyleChangedListener. Preset buttons move the
 * pickers to their color's HSV.
 */
package com.ixvato.ysnote.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;

import java.util.ArrayList;

public class ScrapStyleView extends LinearLayout {
	
	public static final int GROUP_SIZE = 2;
	/**
	 * The loop in initResources reads this many entries from both mColors and the color_list
	 * array, so both must hold at least sixteen.
	 */
	public static final int COLOR_SIZE = 16;
	
	// member
	private ArrayList<RadioGroup> mColorGroups = null;
	private ArrayList<ColorRadioButton> mColors = null;
	
	private ColorPickerMainView mColorView = null;
	private ColorPickerHueView mHueView = null;		
	private ScrapBrushView mBrushView = null;
	
	// callback
	private OnStyleChangedListener mStyleChangedListener = null;
	
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = null;
    private OnClickListener mOnClickListener = null;
	
	/**
	 * Current pen color and width. These defaults are replaced from AppEnvironment in
	 * initResources.
	 */
	private int mColor = Color.argb(255, 0, 0, 0);
	private float mWidth = 5;

	// function
	public ScrapStyleView(Context context) {
		super(context);
	}

	public ScrapStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrapStyleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initResources() {
		initListener();
		
		mColorGroups = new ArrayList<RadioGroup>();
		mColorGroups.add((RadioGroup)findViewById(R.id.color_group_1));
		mColorGroups.add((RadioGroup)findViewById(R.id.color_group_2));

		mColors = new ArrayList<ColorRadioButton>();
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_01));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_02));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_03));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_04));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_05));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_06));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_07));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_08));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_09));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_10));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_11));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_12));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_13));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_14));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_15));
		mColors.add((ColorRadioButton)findViewById(R.id.color_button_16));
		
		// Button i gets colors[i], and every button shares the same checked-change and click
		// listeners.
		int[] colors = getContext().getResources().getIntArray(R.array.color_list);
		for (int i=0; i<COLOR_SIZE; i++) {
		    mColors.get(i).setColor(colors[i]);
		    mColors.get(i).setOnCheckedChangeListener(mCheckedChangeListener);
		    mColors.get(i).setOnClickListener(mOnClickListener);
		}
		
		mColorView = (ColorPickerMainView)findViewById(R.id.color_picker_view);
		mHueView = (ColorPickerHueView)findViewById(R.id.hue_view);
		mBrushView = (ScrapBrushView)findViewById(R.id.brush_view);
		
		mColorView.setParent(this);
		mHueView.setParent(this);
		mBrushView.setParent(this);
		
		mColor = AppEnvironment.getPenColor(getContext());
		
		mColorView.initResources();
		mHueView.initResources();
		
		// The saved color is split into hue, saturation and value so the hue bar and the SV picker
		// both start at it.
		float[] f = new float[3];
		Color.RGBToHSV(Color.red(mColor), Color.green(mColor), Color.blue(mColor), f);
		mHueView.setHue(f[0]);
		mColorView.setHSV(f[0], f[1], f[2]);
		
		mWidth = AppEnvironment.getPenWidth(getContext());
		// The brush view is set up last because it needs both the loaded width and the loaded
		// color.
		mBrushView.initResources(mWidth, mColor);
	}
	
	private void initListener() {
		mStyleChangedListener = null;
		
		// When a button becomes checked, this moves the pickers to its color and clears the other
		// group, so the two groups act as one sixteen-way choice. It does not update the brush
		// view or the style listener.
		mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean bCheck) {
		        ViewParent parent = buttonView.getParent();
		        if (bCheck == true) {		        	
		        	ColorRadioButton button = (ColorRadioButton)buttonView;
		        	if (mColor != button.getColor()) {
		        		mColor = button.getColor();
		        		
		        		float[] f = new float[3];
		        		Color.RGBToHSV(Color.red(mColor), Color.green(mColor), Color.blue(mColor), f);
		        		mHueView.setHue(f[0]);
		        		mColorView.setHSV(f[0], f[1], f[2]);
		        	}
		        	
	                for (RadioGroup group : mColorGroups) {
	                    // parent is the group that holds the newly checked button, so it is the
	                    // only group left as it is.
	                    if (group != parent) {
	                        group.clearCheck();
	                    }
	                }
		        }
		    }
		};
		
		// A click on a checked button pushes its color to the brush view and to the style
		// listener. onCheckedChanged runs before the click and usually has already set mColor, so
		// the inner check often skips the picker update, but the color is sent on either way.
		mOnClickListener = new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	ColorRadioButton button = (ColorRadioButton)v;
		    	if (button.isChecked()) {
		        	if (mColor != button.getColor()) {
		        		mColor = button.getColor();
		        		
		        		float[] f = new float[3];
		        		Color.RGBToHSV(Color.red(mColor), Color.green(mColor), Color.blue(mColor), f);
		        		mHueView.setHue(f[0]);
		        		mColorView.setHSV(f[0], f[1], f[2]);
		        	}
		    		
	        		mBrushView.setColor(mColor);
	        		if (mStyleChangedListener != null) {
	        			mStyleChangedListener.onColorChanged(mColor);
	        		}
		    	}
		    }
		};
	}
	
	public void setOnStyleChangedListener(OnStyleChangedListener listener) {
		mStyleChangedListener = listener;
	}

	public void onChangeSV(float s, float v) {
		// Combines the hue bar's current hue with the new saturation and value.
		float[] f = { mHueView.getH(), s, v };
		mColor = Color.HSVToColor(f);
		mBrushView.setColor(mColor);
		if (mStyleChangedListener != null) {
			mStyleChangedListener.onColorChanged(mColor);
		}
	}

	public void onChangeHue(float hue) {
		// Combines the new hue with the SV picker's current saturation and value, then redraws the
		// SV picker in that hue.
		float[] f = { hue, mColorView.getS(), mColorView.getV() };
		mColor = Color.HSVToColor(f);
		mColorView.setHSV(hue, f[1], f[2]);
		mBrushView.setColor(mColor);

		if (mStyleChangedListener != null) {
			mStyleChangedListener.onColorChanged(mColor);
		}
	}
	
	public void onChangeWidth(float width) {
		// Records the value exactly as received and forwards it; the brush view has already
		// redrawn itself.
		mWidth = width;
		if (mStyleChangedListener != null) {
			mStyleChangedListener.onWidthChanged(mWidth);
		}
	}

	public interface OnStyleChangedListener {
		void onColorChanged(int color);
		void onWidthChanged(float width);
	}
}
