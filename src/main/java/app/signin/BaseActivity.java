package app.signin;

/**
 * Abstract base with no members of its own; SignInActivity extends it.
 */
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
}
