/*
 * Callbacks for technical system filter selections by trap type or trap kind. Each receives the
 * value and an isFilterUnique flag.
 */
package com.dalratia.pestsoft.ui.filter;

import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapType;

//------------------------------------
//          Technical Systems
//------------------------------------
public interface SystemFilterListener {

  void onSystemTypeFiltered(TrapType type, boolean isFilterUnique);

  void onSystemKindFiltered(TrapKind kind, boolean isFilterUnique);
}
