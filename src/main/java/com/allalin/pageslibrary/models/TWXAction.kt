package com.allalin.pageslibrary.models

/** One action of a button: the URL it opens (http, mailto, tp-* command …) and its analytics name. */
class TWXAction(val url: String?, val analyticsName: String?)
