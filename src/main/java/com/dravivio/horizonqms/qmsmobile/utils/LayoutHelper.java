/*
 * Static helpers that adjust Android views for fragments and activities: toggling progress and
 * empty-state overlays against a content layout, enabling whole view trees, styling action bar
 * buttons, the fab and toolbar icons by tinting drawables with color resources, driving the soft
 * keyboard through the window's input mode, and wiring a two-button language bar to
 * ApplicationController. Several methods look up fixed resource IDs inside the passed view and do
 * nothing when that ID is absent, so one layout can include only the parts it needs. The rest
 * convert dp to pixels, read screen width, orientation and night mode, and estimate text line
 * counts.
 */
package com.dravivio.horizonqms.qmsmobile.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;

import java.util.Locale;

public class LayoutHelper {
    /**
     * Log tag used by the empty-style methods for their debug traces.
     */
    private static final String TAG = "LayoutHelper";

    /**
     * Selects a restored position, or the first item when the position is past the end of the
     * spinner's current list.
     */
    public static void setSelectionOrFirst(Spinner spinner, int position) {
        // A position equal to or beyond getCount falls back to 0; for example with 3 items,
        // position 5 selects item 0, and with an empty spinner any non-negative position becomes
        // 0.
        spinner.setSelection(position < spinner.getCount() ? position : 0);
    }

    /**
     * Walks the view tree depth-first; the recursive call repeats setEnabled(false) on each nested
     * group, so group views end up disabled while every non-group descendant takes both its
     * enabled state and its focusability from Enabled.
     */
    public static void enableContent(ViewGroup layout, boolean Enabled) {
        // The container itself is always disabled; only its leaf children follow Enabled
        layout.setEnabled(false);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);

            if (child instanceof ViewGroup) {
                enableContent((ViewGroup) child, Enabled);
            } else {
                child.setEnabled(Enabled);
                child.setFocusable(Enabled);
            }
        }
    }

    /**
     * Thin wrapper over ContextCompat.getColor, used by the styling methods below to turn color
     * resource IDs into ARGB ints.
     */
    public static int getColor(Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Toggles the chart progress bar included in the fragment layout; GONE rather than INVISIBLE
     * means the hidden bar takes no space, and layouts without that ID are left untouched.
     */
    public static void setProgressBarVisibility(View fragmentView, boolean visible) {
        RelativeLayout progressBarLayout = fragmentView.findViewById(R.id.chart_progress_bar_component_layout);
        if (progressBarLayout != null) {
            if (visible) {
                progressBarLayout.setVisibility(View.VISIBLE);
            } else {
                progressBarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the empty layout and hides the content layout, or the reverse; each of the three views
     * is optional and handled on its own. The message replaces the text only when showing and
     * non-empty, so null or an empty string keeps the layout's current text. isVisible is unboxed,
     * so it must not be null.
     */
    public static void setEmptyStyleVisibility(View fragmentView, String emptyStyleMessage, Boolean isVisible) {
        View emptyLayout = fragmentView.findViewById(R.id.empty_layout);
        TextView emptyStyleMessageTextView = fragmentView.findViewById(R.id.text_view_empty_style);
        View contentLayout = fragmentView.findViewById(R.id.content_layout);

        if (emptyLayout != null) {
            Log.d(TAG, "EmptyStyle: emptyLayout is not null");
            if (isVisible) emptyLayout.setVisibility(View.VISIBLE);
            else
                emptyLayout.setVisibility(View.GONE);
        }
        if (emptyStyleMessageTextView != null) {
            Log.d(TAG, "EmptyStyle: emptyMessageTextView is not null");
            if (isVisible && emptyStyleMessage != null && !emptyStyleMessage.isEmpty())
                emptyStyleMessageTextView.setText(emptyStyleMessage);
        }
        if (contentLayout != null)
        {
            Log.d(TAG, "EmptyStyle: contentLayout is not null");
            if (isVisible)
                contentLayout.setVisibility(View.GONE);
            else
                contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike setEmptyStyleVisibility, this leaves content_layout alone and looks up the text view
     * inside empty_layout, so it relies on that nesting. Hiding sets only the container GONE; the
     * text view's own visibility is kept for the next show.
     */
    public static void showHideEmptyStyle(View fragmentView, String emptyStyleMessage, Boolean isVisible) {
        Log.d(TAG, "EmptyStyle: start");
        if (fragmentView != null) {
            // prepare empty style view
            View emptyStyleView = fragmentView.findViewById(R.id.empty_layout);
            Log.d(TAG, "EmptyStyle: fragmentview not null");
            if (emptyStyleView != null) {
                TextView emptyStyleTextView = emptyStyleView.findViewById(R.id.text_view_empty_style);
                Log.d(TAG, "EmptyStyle: emptylayout found");
                if (isVisible) {
                    Log.d(TAG, "EmptyStyle: show empty style");
                    emptyStyleView.setVisibility(View.VISIBLE);
                    emptyStyleTextView.setVisibility(View.VISIBLE);
                    if (emptyStyleMessage != null && !emptyStyleMessage.isEmpty()) {
                        emptyStyleTextView.setText(emptyStyleMessage);
                    }
                } else {
                    Log.d(TAG, "EmptyStyle: hide empty style");
                    emptyStyleView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Works through the window's soft input mode, so the setting applies to this window and stays
     * until another mode is set.
     */
    public static void showKeyboard(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Focus is requested before the input mode is set, so the keyboard opens for viewToFocus; a
     * null view only changes the mode.
     */
    public static void showKeyboard(Window window, View viewToFocus) {
        if (viewToFocus != null)
            viewToFocus.requestFocus();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Counterpart of showKeyboard: switches the window to always-hidden soft input.
     */
    public static void hideKeyboard(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Set actionbar button style.
     *
     * @param context        caller context
     * @param relativeLayout button layout
     * @param drawableID     button icon ID
     * @param buttonTextID   button text ID
     */
    public static void setActionBarButtonStyle(Context context, RelativeLayout relativeLayout, @DrawableRes int drawableID, @StringRes int buttonTextID) {
        relativeLayout.setVisibility(View.VISIBLE);
        ImageView itemImage = (ImageView) relativeLayout.findViewById(R.id.image);
        TextView itemText = (TextView) relativeLayout.findViewById(R.id.text);
        itemText.setText(buttonTextID);
        // Colors follow the layout's current enabled state, so setEnabled must be called on
        // relativeLayout before this method for the disabled tint to appear.
        if (!relativeLayout.isEnabled()) {
            itemText.setTextColor(getColor(context, R.color.disabled_action));
            setDrawable(context, itemImage, drawableID, R.color.disabled_action);
        } else {
            itemText.setTextColor(getColor(context, R.color.icon));
            setDrawable(context, itemImage, drawableID, R.color.icon);
        }
    }

    /**
     * @param context         caller context
     * @param fab             fab to apply theme to
     * @param iconID          button icon ID
     * @param setFabToSave    whether to make the fab visible
     * @param dataSaveEnabled whether the fab is enabled
     */
    public static void setActionBarFabStyle(Context context, FloatingActionButton fab, @DrawableRes int iconID, boolean setFabToSave, boolean dataSaveEnabled) {
        // Enabled state is set first and read back below; setFabToSave false leaves the current
        // visibility unchanged rather than hiding the fab.
        fab.setEnabled(dataSaveEnabled);
        if (setFabToSave) {
            fab.setVisibility(View.VISIBLE);
        }
        // Both branches apply the same icon_fab tint, so the icon color does not depend on the
        // enabled state.
        if (!fab.isEnabled()) {
            fab.setDrawable(iconID, R.color.icon_fab);
        } else {
            fab.setDrawable(iconID, R.color.icon_fab);
        }
    }

    /**
     * making string underlined in button.
     *
     * @param button  button which has the text
     * @param content underlined content
     */
    public static void setSpannableString(Button button, String content) {
        SpannableString spanString = new SpannableString(content);
        // The span runs from 0 to the full length with no flags, underlining the whole text.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        button.setText(spanString);
    }

    /**
     * initialize language bar in main activity.
     *
     * @param context caller context
     * @param fv      view holding the language bar
     */
    public static void initializeLanguageBar(final Context context, View fv) {
        RelativeLayout languageComponent = (RelativeLayout) fv.findViewById(R.id.language_bar);

        if (languageComponent != null) {
            languageComponent.setVisibility(View.VISIBLE);
            Button arabicButton = (Button) languageComponent.findViewById(R.id.arabic_button);
            Button EnglishButton = (Button) languageComponent.findViewById(R.id.english_button);
            // The account's saved language takes precedence; when it is null the device locale's
            // language code is used instead.
            String PreferencesLanguage = ApplicationController.getLocaleLanguageFromAccount(context);
            String defaultLanguage = Locale.getDefault().getLanguage();
            if (PreferencesLanguage == null) {
                PreferencesLanguage = defaultLanguage;
            }
            // Only the button of the chosen language is underlined, and the choice is written back
            // through changePreferredLanguage. Any other code, such as fr, falls to default:
            // English is underlined and en is stored.
            switch (PreferencesLanguage) {
                case "en":
                    setSpannableString(EnglishButton, "English");
                    ApplicationController.changePreferredLanguage(context, PreferencesLanguage);
                    break;
                case "ar":
                    setSpannableString(arabicButton, "العربية");
                    ApplicationController.changePreferredLanguage(context, PreferencesLanguage);
                    break;
                default:
                    setSpannableString(EnglishButton, "English");
                    ApplicationController.changePreferredLanguage(context, "en");
                    break;
            }
            // Click handlers only change the preferred language; they do not re-underline the
            // buttons here.
            EnglishButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ApplicationController.changePreferredLanguage(context, "en");
                }
            });
            arabicButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ApplicationController.changePreferredLanguage(context, "ar");
                }
            });
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates; for example 480 dpi and 16 dp
     * give 480 / 160 * 16 = 48 px. If densityDpi is missing at runtime, TypedValue.applyDimension
     * converts from the same metrics.
     */
    public static int dpToPixel(Context context, float dp) {
        int result;
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        try {
            result = (int) (metrics.densityDpi / 160f * dp);
        } catch (NoSuchFieldError e) {
            result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp, metrics);
        }
        return result;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // Returns the width in dp, not pixels: 1080 px at density 3.0 gives 360.
        return (int) (displaymetrics.widthPixels / displaymetrics.density);
    }

    public static boolean isNightMode(Context context) {
        // uiMode packs type and night bits together, so the night bits are masked out before
        // comparing.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static float getTextExpectedNumberOfLines(Context context, String text, float textSize) {
        // Estimate line count from the measured text width relative to the screen width in dp
        Configuration configuration = context.getResources().getConfiguration();
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Dividing by textSize gives the text width in multiples of the text size, rounded up; a
        // 300 px wide string at size 30 gives 10.
        int expectedTextViewWidthInPx = (int) Math.ceil(bounds.width() / (textSize));
        // Scales that by ten over the screen width in dp and adds 0.8; with 10 and a 360 dp screen
        // the result is 10 / 360 * 10 + 0.8, about 1.08.
        return (float) (1.0 * expectedTextViewWidthInPx / configuration.screenWidthDp * 10 + 0.8);
    }

    /**
     * Both views must be non-null or no listener is installed. The listener reacts only to Enter
     * key-down, moves focus to nextView through showKeyboard, and for an EditText puts the cursor
     * after the last character.
     */
    public static void moveNextOnEnter(final Window window, View currentView, final View nextView) {
        if (currentView != null && nextView != null) {
            currentView.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent evt) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && evt.getAction() == KeyEvent.ACTION_DOWN) {
                        showKeyboard(window, nextView);
                        if (nextView instanceof EditText) {
                            ((EditText) nextView).setSelection(((EditText) nextView).getText().length());
                        }
                    }
                    // Returning false leaves the Enter event unconsumed, so the current view's
                    // default key handling still runs.
                    return false;
                }
            });
        }
    }

    /**
     * set imageview with drawables.
     *
     * @param context    caller context
     * @param view       drawable in image view
     * @param drawableID drawable to use
     * @param colorID    color to tint
     */
    public static void setDrawable(Context context, ImageView view, @DrawableRes int drawableID, @ColorRes int colorID) {
        // The color filter tints the loaded drawable with SRC_ATOP, keeping its alpha shape while
        // drawing it in the colorID color.
        Drawable drawable = ContextCompat.getDrawable(context, drawableID);
        drawable.setColorFilter(ContextCompat.getColor(context, colorID), PorterDuff.Mode.SRC_ATOP);
        view.setImageDrawable(drawable);
    }

    public static boolean isLandscapeLayout(Context context) {
        // Reads the current configuration, so the result follows the orientation at the moment of
        // the call.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Fills the large toolbar only when the layout includes toolbar_large; its icon gets the same
     * icon_fab tint as the fab.
     */
    public static void setupCustomLargeToolbar(Context context, View fragmentView, String title, String subTitle, int imageResourceID) {
        View customToolbarLayout = fragmentView.findViewById(R.id.toolbar_large);
        if (customToolbarLayout != null) {
            ImageView imgView = customToolbarLayout.findViewById(R.id.toolbar_icon);
            TextView txtTitleView = customToolbarLayout.findViewById(R.id.toolbar_title);
            TextView txtSubTitleView = customToolbarLayout.findViewById(R.id.toolbar_subtitle);
            setDrawable(context, imgView, imageResourceID, R.color.icon_fab);
            txtTitleView.setText(title);
            txtSubTitleView.setText(subTitle);
        }
    }
}
