package com.nt.santacall.SantaChatUtils;

import java.util.ArrayList;

/**
 * A suggestions tab: its title and the questions listed under it.
 */
public class Category {
    private final String name;
    private final ArrayList<String> questions;

    public Category(String name, ArrayList<String> questions) {
        this.name = name;
        this.questions = questions;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getQuestions() {
        return questions;
    }
}
