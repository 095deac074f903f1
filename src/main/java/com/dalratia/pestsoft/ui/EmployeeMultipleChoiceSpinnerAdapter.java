/*
 * Lists employees in a RecyclerView with one checkbox per row and keeps the checked employees in a
 * list that survives row recycling and is read back through getCheckedEmployees. Construction
 * reorders the employee list so members of the given subcontractor come first, then pre-checks
 * every employee whose id matches a currently responsible one. Rows for employees of another
 * subcontractor get a forbidden icon and a disabled checkbox, so the user can toggle only
 * same-subcontractor employees. Pre-checked employees from elsewhere stay checked.
 */
package com.dalratia.pestsoft.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Employee;

import java.util.ArrayList;
import java.util.List;

public class EmployeeMultipleChoiceSpinnerAdapter extends RecyclerView.Adapter<EmployeeMultipleChoiceSpinnerAdapter.ViewHolder>
{
    private List<Employee> mEmployees;
    /**
     * Holds the same Employee instances as mEmployees; bind checks membership with contains, which
     * uses equals, while the constructor matches by id().
     */
    private List<Employee> checkedEmployees = new ArrayList<>();
    private List<Employee> mResponsibleEmployees;
    private String mSubcontractorObjectId;

    public EmployeeMultipleChoiceSpinnerAdapter(String subcontractorObjectId, List<Employee> responsibleEmployees, List<Employee> allEmployees)
    {
        mSubcontractorObjectId = subcontractorObjectId;
        mResponsibleEmployees = responsibleEmployees;
        mEmployees = allEmployees;
        // mEmployees is the caller's list, so refresh reorders allEmployees in place and the
        // caller sees the new order.
        refresh();
        //set checked all employees that are now responsible for service order
        for (Employee employee : mEmployees)
        {
            // The break stops at the first matching responsible entry, so each employee is added
            // at most once here.
            for (Employee responsible : mResponsibleEmployees)
            {
                if (responsible.id() == employee.id())
                {
                    checkedEmployees.add(employee);
                    break;
                }
            }
        }
    }

    public void refresh()
    {
        List<Employee> subcontractorEmployees = new ArrayList<>();
        List<Employee> otherSubcontractorEmployees = new ArrayList<>();
        for (Employee employee : mEmployees)
        {
            // TextUtils.equals treats two nulls as equal, so with a null subcontractor id the
            // employees without one sort first.
            if (TextUtils.equals(mSubcontractorObjectId, employee.subcontractorId()))
            {
                subcontractorEmployees.add(employee);
            }
            else
            {
                otherSubcontractorEmployees.add(employee);
            }
        }

        //sort the lists with subcontractor employees at top
        mEmployees.clear();
        // Order within each group is kept: for subcontractor S1 and list [A(S2), B(S1), C(S1)] the
        // result is [B, C, A].
        mEmployees.addAll(subcontractorEmployees);
        mEmployees.addAll(otherSubcontractorEmployees);
    }

    //return necessary array to adapter since it is multiple choice and some employees can be selected
    public List<Employee> getCheckedEmployees()
    {
        // Returns the live list, so later checkbox changes show through it.
        return checkedEmployees;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_employees_multiplechoice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.bind(mEmployees.get(position));
    }

    @Override
    public int getItemCount()
    {
        return mEmployees.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private CheckBox mCheckbox;
        private ImageView mIconView;

        ViewHolder(View itemView)
        {
            super(itemView);
            mCheckbox = (CheckBox) itemView.findViewById(R.id.cb_employee);
            mIconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }

        void bind(final Employee employee)
        {
            if (employee != null)
            {
                // The checked state is restored from checkedEmployees before this listener is set,
                // so rebinding a row does not change checkedEmployees.
                mCheckbox.setOnCheckedChangeListener(null);
                mCheckbox.setChecked(checkedEmployees.contains(employee));
                mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
                    {
                        Log.i(EmployeeMultipleChoiceSpinnerAdapter.class.getName(), employee.firstnameLastname() + " " + checked);
                        // Unchecking removes only the first equal entry, and the contains check
                        // makes unchecking an absent employee a no-op.
                        if (checked)
                            checkedEmployees.add(employee);
                        else if (checkedEmployees.contains(employee))
                            checkedEmployees.remove(employee);
                    }
                });

                mCheckbox.setText(employee.firstnameLastname());

                // A disabled row can still show as checked when its employee was already
                // responsible.
                if (!employee.subcontractorId().equals(mSubcontractorObjectId))
                {
                    mCheckbox.setEnabled(false);
                    mIconView.setBackgroundResource(R.drawable.ic_forbidden);
                    mIconView.setVisibility(View.VISIBLE);
                }
                else
                {
                    mCheckbox.setEnabled(true);
                    mIconView.setVisibility(View.GONE);
                }
            }
        }
    }
}
