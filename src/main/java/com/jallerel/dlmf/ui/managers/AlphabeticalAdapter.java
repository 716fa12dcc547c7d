/*
 * Shows a list of strings with one checked row and a fast-scroll index by first letter. The
 * constructor records the first position of each upper-cased initial and sorts those initials into
 * sections, which getPositionForSection maps back to list positions.
 */
package com.jallerel.dlmf.ui.managers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AlphabeticalAdapter extends ArrayAdapter<String> implements SectionIndexer {

    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    private int selectedPosition;

    public AlphabeticalAdapter(Context context, int textViewResourceId, List<String> objects, int selectedPosition) {
        super(context, textViewResourceId, objects);
        this.selectedPosition = selectedPosition;

        alphaIndexer = new HashMap<>();
        for (int i = 0; i < objects.size(); i++) {
            // Each string must be non-empty or substring throws, and only the first index per
            // letter is kept, so ["apple", "Banana", "avocado"] gives A to 0 and B to 1.
            String str = objects.get(i).substring(0, 1).toUpperCase();
            if (!alphaIndexer.containsKey(str)) {
                alphaIndexer.put(str, i);
            }
        }
        Set<String> sectionLetters = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        for (int i = 0; i < sectionList.size(); i++) {
            sections[i] = sectionList.get(i);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        return alphaIndexer.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int i) {
        return 1;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView currentView = (CheckedTextView) super.getView(position, convertView, parent);
        // Rows are recycled, so the check is set on every call; the row layout must be a
        // CheckedTextView or the cast above fails.
        currentView.setChecked(position == selectedPosition);
        return currentView;
    }
}
