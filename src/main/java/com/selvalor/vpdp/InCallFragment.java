/*
 * Declares a fragment subclass that adds nothing to the base Fragment.
 */
package com.selvalor.vpdp;

import androidx.fragment.app.Fragment;

public class InCallFragment extends Fragment
{
}
