package com.allalin.articlelibrary.data.provider;

import f0.d_2;

/**
 * Declares no members of its own, so all behaviour is inherited from d_2.
 */
public final class TWXGenericFileProvider extends d_2 {
}
