/*
 * A floating dialog with a login progress theme and layout, both looked up by name, that ignores
 * unhandled touches and tells an optional listener after each dismissal.
 */
package widgets;

import android.content.Context;

import mf.KFMinister;

public class LoginProgressFloatingDialog extends FloatingDialog {

    public interface DialogDismissListener {
        void onDismiss();
    }

    private DialogDismissListener dismissListener;

    public LoginProgressFloatingDialog(Context context) {
        super(context, KFMinister.getWorkers().getToken().exe.
                getResIdentifier("LoginProgressFloatDialogTheme",
                        "style"), KFMinister.getWorkers().getToken().
                exe.getResIdentifier("nu_loginprogress_dialog", "layout"));
        // Turned off so that touches outside the content do not close the progress dialog.
        this.isDismissOnLoseFocus = false;
    }

    public LoginProgressFloatingDialog(Context context, int dialog_gravity) {
        super(
                context,
                KFMinister.getWorkers().getToken().exe.getResIdentifier("LoginProgressFloatDialogTheme", "style"),
                KFMinister.getWorkers().getToken().exe.getResIdentifier("nu_loginprogress_dialog", "layout"),
                dialog_gravity);
        this.isDismissOnLoseFocus = false;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The listener runs after the base dismissal, on every call, whether the dismissal came
        // from code, a touch or a key event.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(DialogDismissListener listener) {
        this.dismissListener = listener;
    }
}
