/*
 * Abstract factory for an android.graphics.Path built from start and end circle-center
 * coordinates.
 */
package com;

import android.graphics.Path;

public abstract class PathProvider {
    public abstract Path createPath(float xCircleCenterStart,
                                    float yCircleCenterStart,
                                    float xCircleCenterEnd,
                                    float yCircleCenterEnd);
}
