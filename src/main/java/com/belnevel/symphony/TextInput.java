/*
 * Drives a single-line Android EditText laid over the activity's main layout on behalf of native
 * code identified by a pointer. Each public operation posts its view work to the activity's UI
 * thread and, except for the unfocus notice to the activity, blocks until that work has run.
 * Editor-action, focus, text-change and keyboard-back events from the field are passed to native
 * methods. Two shared flags record whether a focus change was requested in code and whether the
 * software keyboard belongs to this input. The constructor builds and positions the view, show
 * attaches it, hide detaches it, and destroy detaches it and drops the reference.
 */
package com.belnevel.symphony;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import tv.sybedor.almagroup.R;

/**
 * The same object is registered as every listener on its EditText, so all field events arrive here
 * and are checked against mEditText.
 */
public class TextInput implements
	TextView.OnEditorActionListener,
	View.OnFocusChangeListener,
	OnEditTextListener,
	OnKeyboardListener
{
	/**
	 * Compared with the constructor's autoCorrectionMode; only YES adds
	 * TYPE_TEXT_FLAG_AUTO_CORRECT, and only for keyboard types 0 and 3.
	 */
	public static final int AUTO_CORRECTION_MODE_NO = 	    0;
    public static final int AUTO_CORRECTION_MODE_YES =      1;

    /**
     * Any value other than WORDS or SENTENCES adds no capitalization flag.
     */
    public static final int AUTO_CAPITALIZATION_MODE_NO =        0;
    public static final int AUTO_CAPITALIZATION_MODE_WORDS =     1;
    public static final int AUTO_CAPITALIZATION_MODE_SENTENCES = 2;

    /**
     * PASSWORD switches the input variation to a password one, but only for keyboard types that
     * set allowInputTypes.
     */
    public static int INPUT_TYPE_NORMAL = 	0;
    public static int INPUT_TYPE_PASSWORD = 1;
	
	private long mNativePtr = 0;
	private SymphonyActivity mActivity = null;
	private ViewGroup.MarginLayoutParams mLayoutParams = null;
	private AlphaAnimation mAppearAnimation = null;
	private TextInputFontDesc mFontDesc = null;
	
	private MyEditText mEditText = null;
	private TextWatcherWrapper mEditTextListener = null;
	private Typeface mEditTextFont = null;
	
	/**
	 * Set true by focus() without the keyboard-avoidance flag or by user focus; set false by
	 * unfocus(), user blur and the keyboard back key.
	 */
	private boolean mIsSoftwareKeyboardShownForThisInput = false;
	/**
	 * Raised before focus() or unfocus() so the next onFocusChange consumes it and leaves the
	 * keyboard flag as those methods set it.
	 */
	private boolean mIsFocusChangingProgrammatically = false;
	private String mCurrentText = null;
	
	/**
	 * The IME action placed in the field's options; onEditorAction reacts only to this value.
	 */
	private int mActionType = EditorInfo.IME_ACTION_DONE;
	
	public TextInput(
			long nativePtr, 
			SymphonyActivity activity, 
			int inputType, 
			int autoCorrectionMode,
			int autoCapitalizationMode, 
			TextInputFontDesc fontDesc,
			TextInputKeyboardDesc keyboardDesc, 
			String placeholderText, 
			int left, 
			int top, 
			int width, 
			int height) 
	{
		mNativePtr = nativePtr;
		mActivity = activity;
		mFontDesc = fontDesc;
		
		// The anonymous callable can only capture final locals, so parameters are copied here.
		final SymphonyActivity savedActivity = mActivity;
		final TextInput savedThis = this;
		final String savedPlaceholderText = placeholderText;
		final TextInputKeyboardDesc savedKeyboardDesc = keyboardDesc;
		final int savedInputType = inputType;
		final int savedAutoCorrectionMode = autoCorrectionMode;
		final int savedAutoCapitalizationMode = autoCapitalizationMode;
		
		final int savedLeft = left;
		final int savedTop = top;
		final int savedWidth = width;
		final int savedHeight = height;
		
		// Computed before the UI work so the IME options and onEditorAction use the same action;
		// for example, return key 2 gives IME_ACTION_GO.
		mActionType = getActionByReturnKey(keyboardDesc.returnKey());
		
		final int savedActionType = mActionType;
		
		// Blocks until the view exists, because position() below writes into mLayoutParams.
		runOnUiThreadAndWait(new SimpleCallable() {
			public void call() {
				ViewGroup mainLayout = savedActivity.getMainLayout();
				
				boolean layoutIsRelative = false;
				
				// Probes the parent type by casting; if it is neither a RelativeLayout nor a
				// FrameLayout, mLayoutParams stays null.
				try {
					RelativeLayout layoutRef = (RelativeLayout)mainLayout;
					layoutIsRelative = true;
				} catch (ClassCastException e) {
				}
				
				boolean layoutIsFrame = false;
				
				if (!layoutIsRelative) {
					try {
						FrameLayout layoutRef = (FrameLayout)mainLayout;
						layoutIsFrame = true;
					} catch (ClassCastException e) {
					}
				}
				
				// Params of the parent's own type are needed so the margins set in position()
				// place the field.
				if (layoutIsRelative) {
					mLayoutParams = new RelativeLayout.LayoutParams(savedWidth, savedHeight);
				}
				else if (layoutIsFrame) {
					mLayoutParams = new FrameLayout.LayoutParams(savedWidth, savedHeight);
				}
				
				mEditText = new MyEditText(savedActivity);
				// With no background, padding or drawable gap, the text fills the exact rectangle
				// passed in.
				mEditText.setBackgroundColor(Color.TRANSPARENT);
				mEditText.setBackgroundDrawable(null);
				mEditText.setPadding(0, 0, 0, 0);
				mEditText.setCompoundDrawablePadding(0);
				// Single-line mode makes the return key raise the IME action instead of inserting
				// a newline.
				mEditText.setLines(1);
				mEditText.setMinLines(1);
				mEditText.setMaxLines(1);
				mEditText.setHorizontallyScrolling(true);
				mEditText.setSingleLine(true);
				// NO_FULLSCREEN stops the keyboard from covering the app with a full-screen
				// extract editor; it is OR'd with the chosen action.
				mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | savedActionType);
				
				// The size is in raw pixels, so it is not scaled by the user's font settings.
				mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontDesc.fontSize());
				
				mEditText.setHint(savedPlaceholderText);
				
				mEditText.setTextColor(mFontDesc.textColor());
				mEditText.setHintTextColor(mFontDesc.placeholderColor());
				
				// setCursorColor works on mEditText, so it must run after the field is created.
				setCursorColor(mFontDesc.cursorColor());
		        
		        int inputTypeFlags = 0;
		        int inputTypeVariation = 0;
		        
		        boolean autocorrect = false;
		        boolean allowInputTypes = false;
		        
		        // Types are 0 text, 1 number, 2 phone, 3 e-mail. Only 0, 1 and unknown types set
		        // allowInputTypes, so phone and e-mail fields never get a password variation.
		        // Unknown types set no input class.
		        int keyboardDescType = savedKeyboardDesc.type();
		        
		        switch(keyboardDescType) {
		        	case 0: // text
		        		autocorrect = savedAutoCorrectionMode == AUTO_CORRECTION_MODE_YES;
		        		switch(savedAutoCapitalizationMode) {
		        			case AUTO_CAPITALIZATION_MODE_WORDS:
		        				inputTypeFlags |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		        				break;
		        			case AUTO_CAPITALIZATION_MODE_SENTENCES:
		        				inputTypeFlags |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		        				break;
		        			default:
		        				break;
		        		}
		        		
		        		inputTypeFlags |= InputType.TYPE_CLASS_TEXT;
		        		allowInputTypes = true;
		        		break;
		        	case 1: // numeric
		        		inputTypeFlags |= InputType.TYPE_CLASS_NUMBER;
		        		allowInputTypes = true;
		        		break;
		        	case 2: // phone
		        		inputTypeFlags |= InputType.TYPE_CLASS_PHONE;
		        		break;
		        	case 3: // e-mail
		        		autocorrect = savedAutoCorrectionMode == AUTO_CORRECTION_MODE_YES;
		        		switch(savedAutoCapitalizationMode) {
		        			case AUTO_CAPITALIZATION_MODE_WORDS:
		        				inputTypeFlags |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		        				break;
		        			case AUTO_CAPITALIZATION_MODE_SENTENCES:
		        				inputTypeFlags |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		        				break;
		        			default:
		        				break;
		        		}
		        		
		        		inputTypeFlags |= InputType.TYPE_CLASS_TEXT;
		        		inputTypeVariation = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		        		break;
		        	default:
		        		allowInputTypes = true;
		        		break;
		        }
		        
		        // Example: type 1 with PASSWORD gives TYPE_CLASS_NUMBER with
		        // TYPE_NUMBER_VARIATION_PASSWORD; type 0 gives TYPE_CLASS_TEXT with
		        // TYPE_TEXT_VARIATION_PASSWORD.
		        if (savedInputType == INPUT_TYPE_PASSWORD && allowInputTypes) {
		        	if (savedKeyboardDesc.type() == 1) {
		        		inputTypeVariation = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
		        	}
		        	else {
		        		inputTypeVariation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
		        	}
		        }

		        // autocorrect can only be true for types 0 and 3.
		        if (autocorrect) {
		        	inputTypeFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		        }
		        
		        mEditText.setInputType(inputTypeVariation | inputTypeFlags);
		        
		        mEditText.setOnEditorActionListener(savedThis);
				mEditText.setOnFocusChangeListener(savedThis);
				
				// The wrapper drops programmatic and re-entrant changes before they reach
				// onAfterTextChanged.
				mEditTextListener = new TextWatcherWrapper(mEditText, savedThis);
				mEditText.addTextChangedListener(mEditTextListener);
				mEditText.setOnKeyboardListener(savedThis);
				
				// An empty font name keeps the default typeface.
				if (!mFontDesc.fontName().isEmpty()) {
					mEditTextFont = Typeface.create(mFontDesc.fontName(), Typeface.NORMAL);
				}
				
				if (mEditTextFont != null) {
					mEditText.setTypeface(mEditTextFont);
				}
			}
		});
		
		position(savedLeft, savedTop, savedWidth, savedHeight);
	}
	
	public long getNativePtr() {
		return mNativePtr;
	}
	
	public void show(String text) {
		// Raised before posting so the watcher ignores the setText below; it is lowered only after
		// the blocking call returns.
		mEditTextListener.setIsInSetText(true);
		
		final SymphonyActivity savedActivity = mActivity;
		final String savedText = text;
		
		runOnUiThreadAndWait(new SimpleCallable() {
			public void call() {
				mEditText.setText(savedText);
				
				boolean needsToAnimate = false;
				
				// A new fade starts only when none is running, so calling show again during a fade
				// does not restart it.
				needsToAnimate = (mAppearAnimation == null || mAppearAnimation.hasEnded());
				
				if (needsToAnimate) {
					// 250 ms fade from alpha 0 to 1; the fill flags hold alpha 0 before the start
					// and alpha 1 after the end.
					mAppearAnimation = new AlphaAnimation(0.0f, 1.0f);
					mAppearAnimation.setDuration(250);
					mAppearAnimation.setFillEnabled(true);
					mAppearAnimation.setFillBefore(true);
					mAppearAnimation.setFillAfter(true);
					mEditText.startAnimation(mAppearAnimation);
				}
				
				// The view is added only while detached, because adding a view that already has a
				// parent throws.
				if (mEditText.getParent() == null) {
					savedActivity.getMainLayout().addView(mEditText, mLayoutParams);
				}
			}
		});
		
		mEditTextListener.setIsInSetText(false);
	}
	
	public void hide() {
		final SymphonyActivity savedActivity = mActivity;
		final EditText savedEditText = mEditText;
		
		runOnUiThreadAndWait(new SimpleCallable() {
			public void call() {
				// Only detaches; clearing mAppearAnimation makes the next show fade in again.
				savedActivity.getMainLayout().removeView(savedEditText);
				mAppearAnimation = null;
			    savedActivity.onEditTextRemoved();
			}
		});
	}
	
	public void focus(boolean tryNotToShowSoftwareKeyboard) {
		final SymphonyActivity savedActivity = mActivity;
		final EditText savedEditText = mEditText;
		final boolean savedTryNotToShowSoftwareKeyboard = tryNotToShowSoftwareKeyboard;
		final int savedCursorColor = mFontDesc.cursorColor();
		
		// Raised before requestFocus so the focus event that follows is treated as programmatic.
		mIsFocusChangingProgrammatically = true;
		
		// Set on the calling thread right away, before the UI work runs.
		if (!savedTryNotToShowSoftwareKeyboard) {
			mIsSoftwareKeyboardShownForThisInput = true;
		}
		
		runOnUiThreadAndWait(new SimpleCallable() {
			public void call() {
				setCursorColor(savedCursorColor);
				savedEditText.requestFocus();
				// Puts the caret after the last character.
				savedEditText.setSelection(savedEditText.getText().length());
				
				if (!savedTryNotToShowSoftwareKeyboard) {
					InputMethodManager imm = (InputMethodManager)savedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(savedEditText, 0);
				}
			}
		});
	}
	
	public void unfocus() {
		final SymphonyActivity savedActivity = mActivity;
		final EditText savedEditText = mEditText;
		
		// The flag is lowered at once, and the focus event from clearFocus is marked as
		// programmatic.
		mIsFocusChangingProgrammatically = true;
		mIsSoftwareKeyboardShownForThisInput = false;
		
		runOnUiThreadAndWait(new SimpleCallable() {
			public void call() {
				InputMethodManager imm = (InputMethodManager)savedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the window token while the field is still
				// focused, then focus is cleared.
				imm.hideSoftInputFromWindow(savedEditText.getWindowToken(), 0);
				savedEditText.clearFocus();
			}
		});
	}
	
	public void setEnabled(boolean enable) {
		final boolean savedEnable = enable;
		runOnUiThreadAndWait(new SimpleCallable() {
			public void call() {
				// Same lock as setText, so enabling and text replacement do not interleave.
				synchronized(mEditText) {
					mEditText.setEnabled(savedEnable);
					if (savedEnable) {
						mEditText.setTextColor(mFontDesc.textColor());
					}
					else {
						mEditText.setTextColor(mFontDesc.textDisabledColor());
					}
				}
			}
		});
	}
	
	public boolean isSoftwareKeyboardShownForThisInput() {
		return mIsSoftwareKeyboardShownForThisInput;
	}
	
	public void setText(String text) {
		// Suppresses the watcher so neither formatting nor the native change callback runs for
		// text set from code.
		mEditTextListener.setIsInSetText(true);
		
		final String savedText = text;
		runOnUiThreadAndWait(new SimpleCallable() {
			public void call() {
				synchronized(mEditText) {
					mEditText.setText("");
					mEditText.append(savedText);
				}
			}
		});
		
		mEditTextListener.setIsInSetText(false);
	}

	public void setPlaceholderText(String text) {
		final String savedPlaceholderText = text;
		runOnUiThreadAndWait(new SimpleCallable() {
			public void call() {
				mEditText.setHint(savedPlaceholderText);
			}
		});
	}
	
	public String getText() {
		// Reads the field directly on the calling thread, without going through the UI thread.
		return mEditText.getText().toString();
	}
	
	public void position(int left, int top, int width, int height) {
		// Margins and size are written into the shared params on the caller's thread;
		// setLayoutParams is then posted so the parent lays the field out again.
		mLayoutParams.leftMargin = left;
		mLayoutParams.topMargin = top;
		mLayoutParams.width = width;
		mLayoutParams.height = height;
		
		runOnUiThreadAndWait(new SimpleCallable() {
			public void call() {
				mEditText.setLayoutParams(mLayoutParams);
			}
		});
	}
	
	public void destroy() {
		final SymphonyActivity savedActivity = mActivity;
		final EditText savedEditText = mEditText;
		
		runOnUiThreadAndWait(new SimpleCallable() {
			public void call() {
				// Focus is cleared before removal, then the keyboard is hidden and the activity
				// notified.
				savedEditText.clearFocus();
				savedActivity.getMainLayout().removeView(savedEditText);
				InputMethodManager imm = (InputMethodManager)savedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(savedEditText.getWindowToken(), 0);
				savedActivity.onEditTextRemoved();
			}
		});
		
		// Cleared only after the blocking call returns, since the posted work uses its own
		// captured reference.
		mEditText = null;
	}
	
	//======================================================
	
	private native void onFocusChangeNative(boolean hasFocus);
	
	/**
	 * A unit of work run on the UI thread by the helpers below.
	 */
	private interface SimpleCallable {
		public void call();
	};
	
	/**
	 * A cursor drawn as a 2-pixel-wide block of the given color, used on API 29 and later.
	 */
	class CursorDrawable extends ColorDrawable {
	    public CursorDrawable(int color) {
	        super(color);
	    }

	    @Override
	    public int getIntrinsicWidth() {
	        return 2;
	    }
	}
	
	//================== Focus listener =================
	
	public void onFocusChange(View v, boolean hasFocus) {
		// A programmatic change consumes the flag once; a user change sets the keyboard flag from
		// hasFocus.
		if (mIsFocusChangingProgrammatically) {
			mIsFocusChangingProgrammatically = false;
		}
		else {
			if (hasFocus) {
				mIsSoftwareKeyboardShownForThisInput = true;
			}
			else {
				mIsSoftwareKeyboardShownForThisInput = false;
			}
		}
		
		// Native code is told of every focus change, programmatic or not.
		onFocusChangeNative(hasFocus);
		
		if (!hasFocus) {
			final SymphonyActivity savedActivity = mActivity;
			// The activity is told of focus loss through a posted task that is not waited on.
			runOnUiThread(new SimpleCallable() {
			    public void call() {
			        savedActivity.onEditTextUnfocused();
			    }
			});
		}
	}
	
	//=================== Action listener =====================
	
	private native void onEnterKeyNative();
	
	public boolean onEditorAction(TextView v, int textView, KeyEvent event) {
	    // The int parameter is the IME action id. Returning false leaves the event unconsumed, so
	    // the platform's default handling still runs.
	    if (textView == mActionType){
	    	onEnterKeyNative();
	    }
	    
	    return false;
	}
	
	//=================== Text listener ====================
	
	private native String onFormatTextNative(String text);
	private native void onAfterTextChangedNative();
	
	public void onAfterTextChanged(EditText editText, Editable editable) {
		if (mEditText == editText) {
			// Native code may return reformatted text. Replacing the editable fires
			// afterTextChanged again, but the wrapper's mIsInListener guard drops it, so there is
			// no loop. A null result keeps the text as typed.
			String newText = onFormatTextNative(mEditText.getText().toString());
			if (newText != null) {
				editable.replace(0, editable.length(), newText, 0, newText.length());
			}
			
			onAfterTextChangedNative();
		}
	}
	
	//================= Keyboard back listener =========================
	
	private native void onKeyboardBackNative();
	
	public void onKeyboardBack(EditText editText) {
		// Raised by the field's keyboard listener; the flag is cleared so the owner knows the
		// keyboard was dismissed.
		if (mEditText == editText) {
			mIsSoftwareKeyboardShownForThisInput = false;
			onKeyboardBackNative();
		}
	}
	
	//===================== Utils ==========================
	
	private void runOnUiThreadAndWait(SimpleCallable callable) {
		final SimpleCallable savedCallable = callable;
		final Runnable r = new Runnable() {
			public void run() {
				synchronized(this) {
					savedCallable.call();
					this.notify();
				}
			}
		};
		
		// The caller holds the runnable's monitor while posting, and wait() releases it. The UI
		// thread therefore cannot enter run() and notify until the caller is waiting, so the
		// notify cannot be missed. An interrupt is swallowed and the method returns, possibly
		// before the work has run.
		synchronized(r) {
			mActivity.runOnUiThread(r);
		    try {
		    	r.wait();
		    } catch (InterruptedException e) {
		    }
		}
	}
	
	/**
	 * Posts the work without waiting for it.
	 */
	private void runOnUiThread(SimpleCallable callable) {
		final SimpleCallable savedCallable = callable;
		final Runnable r = new Runnable() {
			public void run() {
				synchronized(this) {
					savedCallable.call();
				}
			}
		};
		
		mActivity.runOnUiThread(r);
	}
	
	/**
	 * Turns TextWatcher callbacks into onAfterTextChanged calls on the owner, filtering out nested
	 * and programmatic changes.
	 */
	private static class TextWatcherWrapper implements TextWatcher {
		private EditText mEditText = null;
		private OnEditTextListener mListener = null;
		private boolean mIsInListener = false;
		private boolean mIsInSetText = false;
		
		public TextWatcherWrapper(EditText editText, OnEditTextListener listener) {
			mEditText = editText;
			mListener = listener;
			mIsInListener = false;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Set while the listener runs, so edits it makes to the editable do not call it again.
			if (mIsInListener) {
				return;
			}
			
			// Set by TextInput around setText and show, so programmatic text is not reported.
			if (mIsInSetText) {
				return;
			}
			
			mIsInListener = true;
			
			if (mListener != null) {
				mListener.onAfterTextChanged(mEditText, s);
			}
			
			mIsInListener = false;
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		void setIsInSetText(boolean inSetText) {
			mIsInSetText = inSetText;
		}
		
		boolean getIsInSetText() {
			return mIsInSetText;
		}
	}
	
	//========================= Cursor color methods ==============================
	
	private void setCursorColor(int color) {
		// API 29 and later use the public cursor API. Older versions set TextView's private fields
		// by reflection. Any exception is swallowed and the default cursor stays.
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				CursorDrawable drawable = new CursorDrawable(color);
				mEditText.setTextCursorDrawable(drawable);
			}
			else {
				Class<?> tv = TextView.class;
				Field f;
				
				f = tv.getDeclaredField("mCursorDrawableRes");
            	f.setAccessible(true);
				// The resource id is stored in the field and read back to load and tint that
				// drawable.
				f.set(mEditText, R.drawable.color_cursor);
            	
            	int cursorDrawableRes = f.getInt(mEditText);
	            
	            f = TextView.class.getDeclaredField("mEditor");
	            f.setAccessible(true);
	            Object editor = f.get(mEditText);
	            
	            Drawable drawable = ContextCompat.getDrawable(mEditText.getContext(), cursorDrawableRes);
	            
	            // SRC_IN keeps the drawable's shape and replaces its pixels with the given color.
	            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	            
            	// Older editors keep cursors in a two-entry array; both entries get the same
            	// tinted drawable.
            	Drawable[] drawables = {drawable, drawable};
	            
	            // API 28 keeps a single cursor drawable under a different field name.
	            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P) {
	            	f = editor.getClass().getDeclaredField("mDrawableForCursor");
	            	f.setAccessible(true);
	            	f.set(editor, drawable);
	            }
	            else {
	            	f = editor.getClass().getDeclaredField("mCursorDrawable");
	            	f.setAccessible(true);
	            	f.set(editor, drawables);
	            }
			}
		} catch (Exception ignored) {
			
        }
	}
	
	//=============== Keyboard methods ================
	
	private int getActionByReturnKey(int returnKey) {
		// Return keys 0 and 1 map to DONE, 2 maps to GO, and any other value maps to UNSPECIFIED.
		switch (returnKey) {
			case 0:
			case 1:
				return EditorInfo.IME_ACTION_DONE;
			case 2:
				return EditorInfo.IME_ACTION_GO;
		}

		return EditorInfo.IME_ACTION_UNSPECIFIED;
	}
}
