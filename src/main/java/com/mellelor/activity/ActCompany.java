package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.mellelor.cstobj.CstObjCompany;
import com.mellelor.utils.UtilsStatic;

import ua.com.eva_integrator.app.R;

/**
 * The company card: its name, editable. Closing returns the company in "ARG.data"
 * (getFields() names what changed). Opened without one, it shows the saved profile's company.
 */
public class ActCompany extends ActBase {
    private CstObjCompany company;
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_company);
        company = (CstObjCompany) getIntent().getSerializableExtra("ARG.data");
        if (company == null) company = CstObjCompany.fromJson(UtilsStatic.getCompany());
        if (company == null) company = new CstObjCompany("", "");
        name = new EditText(this);
        name.setId(R.id.edt_name);
        name.setHint(R.string.lbl_my_company);
        name.setText(company.getName());
        setContentView(name);
    }

    @Override
    public void finish() {
        CstObjCompany result = new CstObjCompany(company);
        result.setName(name.getText().toString().trim());
        setResult(RESULT_OK, new Intent().putExtra("ARG.data", result));
        super.finish();
    }
}
