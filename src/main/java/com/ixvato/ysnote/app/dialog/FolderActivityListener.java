/*
 * Callback receiving the folder path shown in a dialog's path row when tapped.
 */
package com.ixvato.ysnote.app.dialog;

public interface FolderActivityListener {
  void onClickOkButton(String path);
}
