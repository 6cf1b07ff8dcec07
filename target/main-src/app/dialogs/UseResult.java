package app.dialogs;

/**
 * There are only two outcomes. Adding a third would affect any code that handles both cases.
 */
public enum UseResult {

    UseResult_OK,
    UseResult_Fail
}
