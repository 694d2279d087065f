/*
 * Callbacks for a dialog's left and right buttons, each returning a boolean.
 */
package com.ixvato.ysnote.app.dialog;

public interface OnDialogClickListener {
  boolean onClickLeftButton();

  boolean onClickRightButton();
}
