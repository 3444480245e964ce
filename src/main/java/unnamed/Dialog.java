/*
 * Wraps AlertDialog so that dialogs are built through DialogBuilder, which stores texts, icon,
 * view, theme and listeners in fields, each setter overwriting the last value, and applies them
 * all in create(). Its many aliases (title/setTitle, onPositive/setPositiveButton and the like)
 * forward to one setter, so callers in either style fill the same fields. A button appears only
 * when its text is set, and a click goes to that button's own OnButtonClickListener or, lacking
 * one, to the shared fallback. show() is create() followed by showing the result.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/** The app's dialog: an AlertDialog made by one builder that serves all of the app's call styles. */
public class Dialog extends AlertDialog {

    /**
     * Gets the concrete Dialog and which of the three buttons was pressed, rather than a
     * DialogInterface and a raw button constant.
     */
    public interface OnButtonClickListener {
        void onClick(@NonNull Dialog dialog, @NonNull DialogAction action);
    }

    /**
     * Protected, so code outside the package and subclasses makes dialogs through
     * DialogBuilder.create().
     */
    protected Dialog(Activity activity, int theme) {
        super(activity, theme);
    }

    public static class DialogBuilder {
        private final Activity activity;
        /**
         * Null means unset: create() skips a null title or message, and addButton adds no button
         * for a null text.
         */
        private CharSequence title, message, positive, negative, neutral;
        private Drawable icon;
        /**
         * 0 means unset for both; a drawable given to icon() wins over iconRes.
         */
        private int iconRes, backgroundColorRes;
        private View view;
        /**
         * Dialogs stay cancelable unless told otherwise.
         */
        private boolean cancelable = true, indeterminate;
        private DialogTheme theme;
        private OnButtonClickListener onPositive, onNegative, onNeutral, onButton;
        private DialogInterface.OnDismissListener onDismiss;
        private DialogInterface.OnCancelListener onCancel;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitleRes(int title) {
            return setTitle(activity.getString(title));
        }

        public DialogBuilder title(String title) {
            return setTitle(title);
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder content(String content) {
            return setMessage(content);
        }

        public DialogBuilder setIcon(int icon) {
            this.iconRes = icon;
            return this;
        }

        public DialogBuilder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder cancelable(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismiss = listener;
            return this;
        }

        public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.onCancel = listener;
            return this;
        }

        public DialogBuilder cancelListener(DialogInterface.OnCancelListener listener) {
            return setOnCancelListener(listener);
        }

        public DialogBuilder setPositiveButton(String text) {
            this.positive = text;
            return this;
        }

        /**
         * Resolves the string resource when called; setPositiveButtonRes forwards here.
         */
        public DialogBuilder setPositiveButton(int text) {
            return setPositiveButton(activity.getString(text));
        }

        public DialogBuilder setPositiveButtonRes(int text) {
            return setPositiveButton(text);
        }

        public DialogBuilder positiveText(String text) {
            return setPositiveButton(text);
        }

        /**
         * Only stores the listener: with no positive text, no button is added and the listener is
         * never called.
         */
        public DialogBuilder setPositiveButton(OnButtonClickListener listener) {
            this.onPositive = listener;
            return this;
        }

        public DialogBuilder setPositiveListener(OnButtonClickListener listener) {
            return setPositiveButton(listener);
        }

        public DialogBuilder onPositive(OnButtonClickListener listener) {
            return setPositiveButton(listener);
        }

        public DialogBuilder setNegativeButton(String text) {
            this.negative = text;
            return this;
        }

        public DialogBuilder setNegativeButtonRes(int text) {
            return setNegativeButton(activity.getString(text));
        }

        public DialogBuilder negativeText(int text) {
            return setNegativeButtonRes(text);
        }

        public DialogBuilder negativeText(String text) {
            return setNegativeButton(text);
        }

        public DialogBuilder setNegativeButton(OnButtonClickListener listener) {
            this.onNegative = listener;
            return this;
        }

        public DialogBuilder onNegative(OnButtonClickListener listener) {
            return setNegativeButton(listener);
        }

        public DialogBuilder setNeutralButton(String text) {
            this.neutral = text;
            return this;
        }

        public DialogBuilder setNeutralButton(OnButtonClickListener listener) {
            this.onNeutral = listener;
            return this;
        }

        /** Called for a pressed button that has no listener of its own. */
        public DialogBuilder setOnButtonClickListener(OnButtonClickListener listener) {
            this.onButton = listener;
            return this;
        }

        public DialogBuilder setView(View view, boolean wrapInScrollView) {
            // The view is added to the new ScrollView at once, so it must not already have a
            // parent, or addView throws.
            if (wrapInScrollView) {
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(view);
                view = scroll;
            }
            this.view = view;
            return this;
        }

        /** An indeterminate progress shows a spinning ProgressBar as the dialog's view. */
        public DialogBuilder setIndeterminate(boolean indeterminate, int max) {
            this.indeterminate = indeterminate;
            return this;
        }

        public DialogBuilder theme(DialogTheme theme) {
            this.theme = theme;
            return this;
        }

        public DialogBuilder backgroundColorRes(int color) {
            this.backgroundColorRes = color;
            return this;
        }

        public Dialog create() {
            // A null theme passes 0, which makes AlertDialog use its default alert dialog theme.
            final Dialog dialog = new Dialog(activity, theme != null ? theme.style : 0);
            if (title != null)
                dialog.setTitle(title);
            if (message != null)
                dialog.setMessage(message);
            if (icon != null)
                dialog.setIcon(icon);
            else if (iconRes != 0)
                dialog.setIcon(iconRes);
            // Indeterminate mode wins, so a view given to setView is then ignored.
            if (indeterminate) {
                ProgressBar progress = new ProgressBar(activity);
                progress.setIndeterminate(true);
                dialog.setView(progress);
            } else if (view != null)
                dialog.setView(view);
            dialog.setCancelable(cancelable);
            // A null text makes addButton return early, so a dialog may end up with none of the
            // three buttons.
            addButton(dialog, BUTTON_POSITIVE, positive, onPositive, DialogAction.POSITIVE);
            addButton(dialog, BUTTON_NEGATIVE, negative, onNegative, DialogAction.NEGATIVE);
            addButton(dialog, BUTTON_NEUTRAL, neutral, onNeutral, DialogAction.NEUTRAL);
            // Passed even when null, which leaves the dialog with no such listener.
            dialog.setOnDismissListener(onDismiss);
            dialog.setOnCancelListener(onCancel);
            // The window may be null, so the background is set only when there is both a color
            // resource and a window.
            if (backgroundColorRes != 0 && dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawableResource(backgroundColorRes);
            return dialog;
        }

        /**
         * which is one of AlertDialog's BUTTON_* slots; action is the DialogAction reported to the
         * handler.
         */
        private void addButton(Dialog dialog, int which, CharSequence text, OnButtonClickListener listener, DialogAction action) {
            if (text == null)
                return;
            dialog.setButton(which, text, (d, w) -> {
                // The button's own listener is captured at create(), while onButton is the
                // builder's field read at click time, so setting it later still reaches dialogs
                // already made. Example: with only setNegativeButton("No") and
                // setOnButtonClickListener(h), pressing No calls h.onClick(dialog, NEGATIVE).
                // AlertDialog then dismisses the dialog.
                OnButtonClickListener handler = listener != null ? listener : onButton;
                if (handler != null)
                    handler.onClick(dialog, action);
            });
        }

        /**
         * Each call builds a fresh Dialog from the current fields, so two calls show two dialogs.
         */
        public Dialog show() {
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }

        public Dialog showDialog() {
            return show();
        }
    }
}
