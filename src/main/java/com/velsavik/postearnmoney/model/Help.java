/*
 * Groups help question items under one title so the expandable list can show them as one
 * collapsible section.
 */
package com.velsavik.postearnmoney.model;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class Help extends ExpandableGroup<HelpContentItem> {
    public Help(String title, List<HelpContentItem> items) {
        super(title, items);
    }
}
