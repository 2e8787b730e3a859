/*
 * Describes one frame button and turns it into an Android view. An item is made either directly by
 * a create* factory, which fills every field it needs, or through a Builder from a build* factory:
 * the factory fixes the event type, id and tab item, and the caller adds a label or image and a
 * weight before build(). createView picks a Button, ImageButton or blank View from the button
 * class. It gives the view zero width, full height and the stored weight, so sibling views in a
 * horizontal LinearLayout share the width by weight.
 */
package com.zennolor.asc.cse.lch.drivepassui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;

import java.security.InvalidParameterException;

public class ButtonItem {
	
	/**
	 * ButtonClass decides which view createView builds; DUMMY yields a plain View that only takes
	 * up space.
	 */
	public static enum ButtonClass {
		IMAGE_BUTTON,
		BUTTON,
		DUMMY;
	}
	
	/**
	 * Callers read the event type back through getButtonEventType; this class only stores it.
	 */
	public static enum ButtonEventType {
		TAB_BUTTON,
		EXTRA_BUTTON,
		BACK_BUTTON,
		DUMMY;
	}
	
	private ButtonClass mButtonClass = null;
	/**
	 * -1 marks an unset id; createView applies resource ids only when they are >= 0, so any
	 * negative value means none.
	 */
	private int mButtonId = -1;
	private ITabItem mTabItem = null;
	private int mSourceDrawableId = -1;
	private int mBackgroundDrawableId = -1;
	private int mLabelId = -1;
	private ButtonEventType mButtonEventType = null;
	/**
	 * The weight goes straight into LinearLayout.LayoutParams; with width 0, items weighted 1, 1
	 * and 2 get a quarter, a quarter and half of the row.
	 */
	private float mLayoutWeight = 1;

	/**
	 * Private, so items come only from the factories or a Builder.
	 */
	private ButtonItem() {
	}
	
	/**
	 * The Builder mirrors every field, but its id, tab item and event type setters are private, so
	 * only the build* factories set them and callers set just the class, label, image, background
	 * and weight.
	 */
	public static class Builder {
		private ButtonClass mButtonClass = null;
		private int mButtonId = -1;
		private ITabItem mTabItem = null;
		private int mSourceDrawableId = -1;
		private int mBackgroundDrawableId = -1;
		private int mLabelId = -1;
		private ButtonEventType mButtonEventType = null;
		private float mLayoutWeight = 1;
		
		/**
		 * Copies each field into a new item; the builder keeps its state and can build further
		 * items.
		 */
		public ButtonItem build() {
			// The class is still null when a builder from buildExtraButton or buildTabButton got
			// no setLabelId, setSourceDrawableId or setButtonClass call; failing here keeps
			// createView from ever seeing a null class through this path.
			if (mButtonClass == null) {
				throw new InvalidParameterException("Call setLabel() or setSourceDrawableId() before build.");
			}
			ButtonItem result = new ButtonItem();
			result.mButtonClass = mButtonClass;
			result.mButtonId = mButtonId;
			result.mTabItem = mTabItem;
			result.mSourceDrawableId = mSourceDrawableId;
			result.mBackgroundDrawableId = mBackgroundDrawableId;
			result.mLabelId = mLabelId;
			result.mButtonEventType = mButtonEventType;
			result.mLayoutWeight = mLayoutWeight;
			return result;
		}

		public Builder setButtonClass(ButtonClass buttonClass) {
			this.mButtonClass = buttonClass;
			return this;
		}

		private Builder setButtonId(int buttonId) {
			this.mButtonId = buttonId;
			return this;
		}

		private Builder setTabItem(ITabItem tabItem) {
			this.mTabItem = tabItem;
			return this;
		}

		/**
		 * Setting an image source also switches the class to IMAGE_BUTTON; the last of
		 * setSourceDrawableId, setLabelId and setButtonClass wins, so setLabelId followed by
		 * setSourceDrawableId gives an ImageButton that ignores the label.
		 */
		public Builder setSourceDrawableId(int sourceDrawableId) {
			this.mButtonClass = ButtonClass.IMAGE_BUTTON;
			this.mSourceDrawableId = sourceDrawableId;
			return this;
		}

		public Builder setBackgroundDrawableId(int backgroundDrawableId) {
			this.mBackgroundDrawableId = backgroundDrawableId;
			return this;
		}

		public Builder setLabelId(int labelId) {
			this.mButtonClass = ButtonClass.BUTTON;
			this.mLabelId = labelId;
			return this;
		}

		private Builder setButtonEventType(ButtonEventType buttonEventType) {
			this.mButtonEventType = buttonEventType;
			return this;
		}
		
		public Builder setLayoutWeight(float weight) {
			this.mLayoutWeight = weight;
			return this;
		}
	}
	
	/**
	 * The dummy builder already has a class, so build() works without a label or image and renders
	 * an empty spacer.
	 */
	public static Builder buildDummy() {
		Builder result = new Builder();
		result.setButtonClass(ButtonClass.DUMMY);
		result.setButtonEventType(ButtonEventType.DUMMY);
		return result;
	}
	
	/**
	 * Starts as DUMMY, so build() works at once and gives an empty back slot; adding a label or
	 * image source turns it into a visible button.
	 */
	public static Builder buildBackButton(int buttonId) {
		Builder result = new Builder();
		result.setButtonClass(ButtonClass.DUMMY);
		result.setButtonEventType(ButtonEventType.BACK_BUTTON);
		result.setButtonId(buttonId);
		return result;
	}

	/**
	 * No class is set here, so a label or image source must be added before build().
	 */
	public static Builder buildExtraButton(int buttonId) {
		Builder result = new Builder();
		result.setButtonEventType(ButtonEventType.EXTRA_BUTTON);
		result.setButtonId(buttonId);
		return result;
	}

	public static Builder buildTabButton(int buttonId, ITabItem tabItem) {
		Builder result = new Builder();
		result.setButtonEventType(ButtonEventType.TAB_BUTTON);
		result.setButtonId(buttonId);
		result.setTabItem(tabItem);
		return result;
	}
	
	/**
	 * The create* factories leave the weight at 1 and unused resource ids at -1.
	 */
	public static ButtonItem createBackButton(int buttonId, int labelId, int backgroundDrawableId) {
		ButtonItem result = new ButtonItem();
		result.mButtonClass = ButtonClass.BUTTON;
		result.mButtonId = buttonId;
		result.mLabelId = labelId;
		result.mBackgroundDrawableId = backgroundDrawableId;
		result.mButtonEventType = ButtonEventType.BACK_BUTTON;
		return result;
	}
	
	public static ButtonItem createButton(int buttonId, int labelId, int backgroundDrawableId) {
		ButtonItem result = new ButtonItem();
		result.mButtonClass = ButtonClass.BUTTON;
		result.mButtonId = buttonId;
		result.mLabelId = labelId;
		result.mBackgroundDrawableId = backgroundDrawableId;
		// Plain label buttons made here are reported as EXTRA_BUTTON events.
		result.mButtonEventType = ButtonEventType.EXTRA_BUTTON;
		return result;
	}

	public static ButtonItem createImageButton(int buttonId, int sourceDrawableId, int backgroundDrawableId) {
		ButtonItem result = new ButtonItem();
		result.mButtonClass = ButtonClass.IMAGE_BUTTON;
		result.mButtonId = buttonId;
		result.mSourceDrawableId = sourceDrawableId;
		result.mBackgroundDrawableId = backgroundDrawableId;
		result.mButtonEventType = ButtonEventType.EXTRA_BUTTON;
		return result;
	}

	public static ButtonItem createTabButton(int buttonId, ITabItem tabItem, int labelId, int backgroundDrawableId) {
		ButtonItem result = new ButtonItem();
		result.mButtonClass = ButtonClass.BUTTON;
		result.mButtonId = buttonId;
		result.mTabItem = tabItem;
		result.mLabelId = labelId;
		result.mBackgroundDrawableId = backgroundDrawableId;
		result.mButtonEventType = ButtonEventType.TAB_BUTTON;
		return result;
	}

	public static ButtonItem createImageTabButton(int buttonId, ITabItem tabItem, int sourceDrawableId, int backgroundDrawableId) {
		ButtonItem result = new ButtonItem();
		result.mButtonClass = ButtonClass.IMAGE_BUTTON;
		result.mButtonId = buttonId;
		result.mTabItem = tabItem;
		result.mSourceDrawableId = sourceDrawableId;
		result.mBackgroundDrawableId = backgroundDrawableId;
		result.mButtonEventType = ButtonEventType.TAB_BUTTON;
		return result;
	}

	public ButtonClass getButtonClass() {
		return mButtonClass;
	}
	
	public int getButtonId() {
		return mButtonId;
	}
	
	/**
	 * Builds a new view on each call, so one item can be rendered into several layouts; the button
	 * id and tab item are not applied to the view.
	 */
	public View createView(Context context) {
		View result = null;
		if (mButtonClass == ButtonClass.BUTTON) {
			Button button = new Button(context);
			result = button;
			if (mBackgroundDrawableId >= 0) {
				button.setBackgroundResource(mBackgroundDrawableId);
			}
			if (mLabelId >= 0) {
				button.setText(mLabelId);
			}
			// Width 0 with a weight lets the parent LinearLayout size the button by weight instead
			// of by its content; the height fills the row.
			LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, mLayoutWeight);
			layoutParams.gravity = Gravity.CENTER;
			button.setLayoutParams(layoutParams);
		} else if (mButtonClass == ButtonClass.IMAGE_BUTTON) {
			ImageButton imageButton = new ImageButton(context);
			result = imageButton;
			if (mSourceDrawableId >= 0) {
				imageButton.setImageResource(mSourceDrawableId);
			}
			if (mBackgroundDrawableId >= 0) {
				imageButton.setBackgroundResource(mBackgroundDrawableId);
			}
			LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, mLayoutWeight);
			layoutParams.gravity = Gravity.CENTER;
			imageButton.setLayoutParams(layoutParams);
		} else if (mButtonClass == ButtonClass.DUMMY) {
			// DUMMY gives an empty View that still takes its weighted share, which keeps the other
			// buttons in place.
			result = new View(context);
			if (mBackgroundDrawableId >= 0) {
				result.setBackgroundResource(mBackgroundDrawableId);
			}
			LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, mLayoutWeight);
			layoutParams.gravity = Gravity.CENTER;
			result.setLayoutParams(layoutParams);
		} else {
			throw new RuntimeException("Not supported.");
		}
		return result;
	}

	public ButtonEventType getButtonEventType() {
		return mButtonEventType;
	}

	public ITabItem getTabItem() {
		return mTabItem;
	}

	public float getLayoutWeight() {
		return mLayoutWeight;
	}

}
