package me.angrybyte.numberpicker.listener;

/**
 * Stand-in for the ActualNumberPicker library's listener: told each time the picker's value
 * changes.
 */
public interface OnValueChangeListener {

    void onValueChanged(int oldValue, int newValue);
}
