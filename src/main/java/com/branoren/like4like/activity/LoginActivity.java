/*
 * Reads the typed username and password and hands them to UserManager, which signs in to Instagram
 * first and then to the troy server. On success it opens MainActivity and finishes itself, so Back
 * does not return to the login screen. On failure it shows the reason in a long toast and leaves
 * both fields as typed for another try.
 */
package com.branoren.like4like.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.branoren.like4like.R;
import com.branoren.like4like.mode.UserManager;

public class LoginActivity extends AppCompatActivity {

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUsernameEditText = findViewById(R.id.username_edit_text);
        mPasswordEditText = findViewById(R.id.password_edit_text);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The text is passed exactly as typed, with no trimming and no check for empty fields.
        UserManager.sharedInstance().login(mUsernameEditText.getText().toString(),
                mPasswordEditText.getText().toString(), new UserManager.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onLoginFail(String message) {
                        // The message can be null when the Instagram step returned no answer at
                        // all.
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
