package app.dialogs;

/**
 * The declaration order fixes each constant's ordinal. Inserting or reordering constants shifts
 * any mapping based on ordinals.
 */
public enum CaptureMode {

    XX__,
    N___,
    SOAW,
    DW__,
    SW__,
    PRW_,
    UW__,
    PW__,
    SBW_,
    RW__,
    SHBW,
    SCW_,
    EBW_,
    TW__
}
