package com.talvifen.owner.ui.property;

import com.talvifen.owner.ui.homepage.ReportMatterAndRepairActivity;

/** The "故障报修" entry of the housekeeping menu: the report-a-matter-or-repair screen. */
public class MaintainReportActivity extends ReportMatterAndRepairActivity {
}
