// Stand-in for the riextensions Android progress dialog. Only its listener interface is used
// (ViewSplash implements it); the headless platform shows no progress dialog.
package com.taltavik.riextensions.ui.dialogbox.implementations;

public class AndroidProgressDialogBox {

    /** Told about button presses in a progress dialog (the SDK spells it "Progess"). */
    public interface AndroidProgessListener {
        void progressDialogEvent(String name, String message, String buttonLabels);
    }
}
