package com;

import android.view.Gravity;

/**
 * The side of a ListDialog row that the title sits on.
 */
enum ItemAlignment {
    START, END;

    int getGravity() {
        return this == START ? Gravity.START : Gravity.END;
    }
}
