/*
 * Shows a two-button alert dialog and reports the user's choice to the hosting activity through
 * DialogListener, together with a tag the caller chose. Title, message and tag come from
 * setDialogContent, which must be called before the fragment is shown. With the tag, one host can
 * handle several dialogs in a single pair of callbacks. onAttach binds the listener, so the host
 * activity has to implement the interface.
 */
package maps.minecraft.collections.big.arkcraft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDialog extends DialogFragment {
    private String title;
    private String message;

    /**
     * Set only by the button handlers, after the listener has already been called.
     */
    private boolean confirmed;

    /**
     * Passed back to the listener unchanged; it is separate from the fragment-manager tag given to
     * show().
     */
    private String tag;

    public void setDialogContent(String message, String title, String tag){
        this.tag=tag;
        this.title = title;
        this.message = message;

    }

    public void setConfirmed(boolean confirmed){
        this.confirmed = confirmed;
    }

    public boolean isConfirmed(){
        return confirmed;
    }

    public interface DialogListener{
        void onPositive(DialogFragment dialog, String tag);
        void onNegative(DialogFragment dialog, String tag);
    }

    DialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            // A host that does not implement the interface fails here at once, with a message
            // naming the activity.
            listener = (DialogListener) activity;
        } catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement DialogListener");

        }
    }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds the dialog from the fields set earlier; if setDialogContent was never called,
            // message and title are still null.
            AlertDialog.Builder builder = new AlertDialog.Builder (getActivity(),R.style.AlertDialogTheme);

            builder.setMessage(message)
                    .setTitle(title)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener runs before setConfirmed, so during the callback
                            // isConfirmed still returns the earlier value.
                            listener.onPositive(ConfirmDialog.this,tag);
                            setConfirmed(true);
                            System.out.println("Res_mff: positive"+isConfirmed());
                        }
                    });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Same order as the positive button: the listener runs first, then the flag is
                    // cleared.
                    listener.onNegative(ConfirmDialog.this,tag);
                    setConfirmed(false);
                    System.out.println("Res_mff: negative"+isConfirmed());


                }
            });

            return builder.create();
        }


    }
