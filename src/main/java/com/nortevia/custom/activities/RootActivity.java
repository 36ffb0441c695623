/*
 * Base activity that fetches the shared ApplicationData instance on creation, so subclasses get it
 * by calling super.onCreate first.
 */
package com.nortevia.custom.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nortevia.data.ApplicationData;

public class RootActivity extends AppCompatActivity {
  private ApplicationData appData;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appData = ApplicationData.getSharedInstance();

  }
  
}
