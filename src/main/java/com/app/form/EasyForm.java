/*
 * Form subtype that adds one boolean flag, isNormalProcess, read and written through a getter and
 * setter.
 */
package com.app.form;

import com.app.model.form.Form;

public class EasyForm extends Form {
    private boolean isNormalProcess;

    public boolean isNormalProcess() {
        return isNormalProcess;
    }

    public void setNormalProcess(boolean isNormalProcess) {
        this.isNormalProcess = isNormalProcess;
    }
}
