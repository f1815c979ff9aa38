/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.selvalor.vpdp;

public class InCallCaptionViewActivity
{
}
