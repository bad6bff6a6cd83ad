// Stand-in: no app wall is built in; this base of the ad pages is a plain activity that offers no gift.
package com.prisario.appwall;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseGiftActivity extends AppCompatActivity {
}
