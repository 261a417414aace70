/*
 * Form subtype that adds a single public boolean field, isHidden.
 */
package com.app.form;

import com.app.model.form.Form;

public class TabShowForm extends Form {
    public boolean isHidden;
}
