package com.obvanor.sns.client;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() {
    assertEquals("SNS", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    assertNotNull(RuntimeEnvironment.getApplication().getResources().getIdentifier("abc_action_bar_title_item","layout","com.obvanor.sns.client"));
  }
}
