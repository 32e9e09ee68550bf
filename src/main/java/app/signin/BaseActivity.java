/*
 * Abstract AppCompatActivity base with no members of its own.
 */
package app.signin;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
}
