/*
 * Finishes itself as soon as it is created, so launching it displays no screen of its own.
 */
package mx.midavel.activities;

import android.app.Activity;
import android.os.Bundle;

public class UpdateManagerExitApplicationActivity
  extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    finish();
  }
}
