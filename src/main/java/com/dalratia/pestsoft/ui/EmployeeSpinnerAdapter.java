/*
 * Spinner adapter that lists employees of the given object's subcontractor first and shows the
 * rest with a disabled name and a forbidden icon. refresh splits the passed list into two groups,
 * writes the new order back into it and loads it into the adapter. The closed spinner and its
 * drop-down both render through one shared view builder.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Employee;

import java.util.ArrayList;
import java.util.List;

public class EmployeeSpinnerAdapter extends ArrayAdapter<Employee>
{
    private LayoutInflater mInflater;
    private com.dalratia.pestsoft.db.Object mObject;

    EmployeeSpinnerAdapter(Context context, com.dalratia.pestsoft.db.Object object, List<Employee> employees)
    {
        // This layout is not used for rows, because both getView and getDropDownView inflate
        // spinner_employees themselves.
        super(context, R.layout.spinner_sort);
        mInflater = LayoutInflater.from(context);
        mObject = object;
        refresh(employees);
    }

    public void refresh(List<Employee> employees)
    {
        // Clearing first keeps repeated refresh calls from stacking entries.
        clear();

        List<Employee> subcontractorEmployees = new ArrayList<>();
        List<Employee> otherSubcontractorEmployees = new ArrayList<>();
        for (Employee employee : employees)
        {
            if (mObject.subcontractorId().equals(employee.subcontractorId()))
            {
                subcontractorEmployees.add(employee);
            }
            else
            {
                otherSubcontractorEmployees.add(employee);
            }
        }

        // The caller's list is reordered in place: for object subcontractor S1, the list [A(S2),
        // B(S1)] becomes [B, A] both in the adapter and in the caller's list.
        employees.clear();
        employees.addAll(subcontractorEmployees);
        employees.addAll(otherSubcontractorEmployees);

        addAll(employees);
        // Tells the spinner to redraw with the new order.
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        return createViewFromResource(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        return createViewFromResource(position, convertView, parent);
    }

    private View createViewFromResource(int position, View convertView, @NonNull ViewGroup parent)
    {
        View view;
        // Recycled rows are reused as they are; the text, enabled state and icon are all set again
        // below for the new item.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.spinner_employees, parent, false);

        Employee employee = getItem(position);
        if (employee != null)
        {
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(employee.firstnameLastname());
            ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);

            //if object subcontractor is not the same as selected employee external (from another subcontractor) show icon with not allowed sign
            if (mObject != null && !employee.subcontractorId().equals(mObject.subcontractorId()))
            {
                tvName.setEnabled(false);
                iconView.setBackgroundResource(R.drawable.ic_forbidden);
                iconView.setVisibility(View.VISIBLE);
            }
            else
            {
                tvName.setEnabled(true);
                iconView.setVisibility(View.GONE);
            }
        }
        view = convertView;
        return view;
    }
}
