// Stand-in for the Croller knob library (com.sdsmdg.harjot.crollerTest), which no registry serves:
// the listener a Croller tells about touches and progress changes.
package com.sdsmdg.harjot.crollerTest;

public interface OnCrollerChangeListener {
    void onProgressChanged(Croller croller, int progress);

    void onStartTrackingTouch(Croller croller);

    void onStopTrackingTouch(Croller croller);
}
