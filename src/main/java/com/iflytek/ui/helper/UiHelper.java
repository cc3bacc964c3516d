package com.iflytek.ui.helper;

/**
 * The page state the application keeps for the page that is shown.
 */
public class UiHelper {
}
