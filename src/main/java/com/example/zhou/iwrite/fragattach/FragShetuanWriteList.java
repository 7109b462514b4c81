package com.example.zhou.iwrite.fragattach;

import androidx.fragment.app.Fragment;

/**
 * A page that this code only shows in its pager; its content is not part of it.
 */
public class FragShetuanWriteList extends Fragment {
}
