// Part of the stand-in for the app's member-services backend, used under test: employee DD/RD policy routes.
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

class EmployeeRoutes {
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("u-M-d"), DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void register(Map<String, Backend.Route> routes) {
        routes.put("getmemberbycode", p -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : Backend.table("members"))
                if (m.get("MemberCode").equalsIgnoreCase(p.getOrDefault("MemberCode", "").trim()))
                    out.add(Backend.obj("MemberId", m.get("MemberId"), "MemberCode", m.get("MemberCode"), "MemberName", m.get("MemberName"),
                            "ContactNo", m.get("MobileNo"), "Photo", m.get("Photo"), "Signature", m.get("Sign")));
            return Backend.tableJson(out);
        });
        routes.put("fillbank", p -> Backend.tableJson(Backend.table("banks")));
        routes.put("fillpaymode", p -> Backend.tableJson(Backend.table("paymodes")));
        routes.put("fillpaymenttype", p -> Backend.tableJson(Backend.table("paymenttypes")));
        routes.put("rdfillinstallmenttype", p -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> t : Backend.table("installmenttypes"))
                if (Integer.parseInt(t.get("PerYear")) <= 12) out.add(Backend.obj("Id", t.get("Id"), "Name", t.get("Name")));
            return Backend.json(out);
        });
        for (String k : new String[]{"dd", "rd"}) {
            String K = k.toUpperCase();
            routes.put(k + "fillrelation", p -> Backend.json(Backend.table("relations")));
            routes.put(k + "fillplan", p -> {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> pl : Backend.table("plans"))
                    if (pl.get("Kind").equals(K)) out.add(Backend.obj("Id", pl.get("Id"), "Name", pl.get("Name")));
                return Backend.json(out);
            });
            routes.put(k + "employeedatail", p -> {
                Map<String, String> e = Backend.find("employees", "EmployeeId", p.get("EmployeeId"));
                return Backend.tableJson(e == null ? List.of() : List.of(Backend.obj("EmployeeId", e.get("EmployeeId"), "EmployeeCode",
                        e.get("EmployeeCode"), "Name", e.get("EmployeeName"), "Designation", e.get("Designation"), "BranchName", e.get("BranchName"))));
            });
            routes.put(k + "filcompanydata", p -> Backend.tableJson(Backend.table("company")));
            routes.put(k + "fillseries", p -> {
                String code = company().get("CompanyCode").equals(p.get("CompanyCode"))
                        ? nextCode(K, p.get("BranchCode"), p.get("PlanId")) : null;
                return Backend.tableJson(code == null ? List.of() : List.of(Backend.obj("Column1", code)));
            });
            routes.put(k + "checkseriescombination", p -> {
                boolean own = false;
                for (Map<String, String> s : Backend.table("series"))
                    own |= s.get("Kind").equals(K) && s.get("PlanId").equals(p.get("PlanCode"));
                return Backend.tableJson(List.of(Backend.obj("Column1", own ? "1" : "0")));
            });
            routes.put(k + "getplandata", p -> {
                Map<String, String> pl = plan(K, "Name", p.get("PlanCode"));
                if (pl == null) return Backend.tableJson(List.of());
                Map<String, String> r = new LinkedHashMap<>(pl);
                for (Map<String, String> t : Backend.table("installmenttypes")) r.put("Discount" + t.get("Key"), t.get("Discount"));
                return Backend.tableJson(List.of(r));
            });
            routes.put(k + "calculation", p -> {
                Map<String, String> r = calc(p.get("InstallmentAmount"), p.get("Duration"), p.get("RateOfInterest"),
                        p.get("PolicyDate"), p.get("InstallmentType"));
                return r == null ? "{}" : Backend.tableJson(List.of(r));
            });
            routes.put(k.equals("dd") ? "ddsavedailydeposit" : "rdsaverecurringdeposit", p -> {
                String err = save(K, p);
                return Backend.tableJson(List.of(Backend.obj("Column1", err == null ? "1" : "0", "Column2",
                        err == null ? "Policy Saved Successfully. Policy Code : " + p.get("PolicyCode") : err)));
            });
        }
    }

    static Map<String, String> company() { return Backend.table("company").get(0); }

    static Map<String, String> plan(String kind, String col, String v) {
        for (Map<String, String> pl : Backend.table("plans"))
            if (pl.get("Kind").equals(kind) && pl.get(col).equals(v)) return pl;
        return null;
    }

    // next free code of the branch's series for the plan (or the branch default series)
    static String nextCode(String kind, String branch, String planId) {
        Map<String, String> s = null;
        for (Map<String, String> r : Backend.table("series"))
            if (r.get("Kind").equals(kind) && r.get("BranchId").equals(branch)
                    && (r.get("PlanId").equals(planId) || s == null && r.get("PlanId").equals("0"))) s = r;
        if (s == null) return null;
        String pre = company().get("CompanyCode") + "/" + s.get("Prefix");
        long n = Long.parseLong(s.get("Start"));
        for (Map<String, String> pol : Backend.table("policies")) if (pol.get("PolicyCode").startsWith(pre)) n++;
        return pre + String.format("%05d", n);
    }

    // every installment grows, compounded quarterly at the yearly rate, from its due date to maturity
    static Map<String, String> calc(String amount, String duration, String rate, String date, String type) {
        try {
            double a = Double.parseDouble(amount), r = Double.parseDouble(rate), m = 0;
            int d = Integer.parseInt(duration.trim());
            Map<String, String> t = Backend.find("installmenttypes", "Id", type);
            if (a <= 0 || d <= 0 || r < 0 || t == null) return null;
            LocalDate s = LocalDate.parse(date, YMD), e = s.plusMonths(d);
            int perYear = Integer.parseInt(t.get("PerYear"));
            if (perYear > 12) {
                long n = ChronoUnit.DAYS.between(s, e);
                for (long i = 0; i < n; i++) m += a * Math.pow(1 + r / 400, (n - i) * 4.0 / 365);
            } else {
                int step = 12 / perYear;
                if (d % step != 0) return null;
                for (int i = 0; i < d; i += step) m += a * Math.pow(1 + r / 400, (d - i) / 3.0);
            }
            return Backend.obj("MaturityAmount", String.valueOf(Math.round(m)), "MaturityDate", e.format(DMY));
        } catch (RuntimeException x) {
            return null;
        }
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static String save(String kind, Map<String, String> p) {
        Map<String, String> m = Backend.find("members", "MemberId", p.get("MemberId")), pl = plan(kind, "Id", p.get("PlanId"));
        if (m == null) return "Member Code Not Found";
        if (pl == null) return "Select Plan";
        if (Backend.find("employees", "EmployeeId", p.get("EmployeeId")) == null) return "Employee Not Found";
        if (blank(p.get("nomineename")) || blank(p.get("benificiaryname"))) return "Enter Nominee and Beneficiary Name";
        String type = kind.equals("DD") ? "5" : p.get("installmentTypeid");
        Map<String, String> c = calc(p.get("InstallmentAmount"), pl.get("PlanDuration"), pl.get("RateOfInterest"), p.get("PolicyDate"), type);
        if (c == null) return "Enter a valid Amount";
        if (!c.get("MaturityAmount").equals(p.get("MaturityAmount")) || !c.get("MaturityDate").equals(p.get("MaturityDate")))
            return "Click on calculate Button";
        String pm = p.getOrDefault("paymodeId", "0");
        if (Backend.find("paymodes", "Id", pm) == null) return "Select Payment Mode";
        if (pm.equals("2") && (Backend.find("banks", "Id", p.get("bankId")) == null
                || Backend.find("paymenttypes", "Id", p.get("paymenttypeid")) == null || blank(p.get("referencedate"))
                || blank(p.get("referenceno")) || p.get("referenceno").matches("0*"))) return "Enter Valid Bank Details";
        String code = p.getOrDefault("PolicyCode", "");
        if (Backend.find("policies", "PolicyCode", code) != null) return "Policy Code Already Exists";
        if (!code.equals(nextCode(kind, p.get("branchid"), p.get("PlanId")))) return "Invalid Policy Code";
        double disc = Double.parseDouble(Backend.find("installmenttypes", "Id", type).get("Discount"));
        double pay = (Double.parseDouble(p.get("InstallmentAmount"))
                + Double.parseDouble(company().get(kind.equals("DD") ? "DailyDepositeAdminFee" : "RecurringDepositeAdminFee"))) * (100 - disc) / 100;
        if (pm.equals("3")) {
            double bal = Double.parseDouble(m.get("Balance"));
            if (bal < pay) return "You Don't have Sufficeint Amount";
            m.put("Balance", Backend.money(bal - pay));
        }
        Map<String, String> pol = new LinkedHashMap<>(p);
        pol.remove("_body");
        pol.put("Id", String.valueOf(Backend.table("policies").size() + 1));
        pol.put("Kind", kind);
        pol.put("installmentTypeid", type);
        pol.put("DiscountPercentage", String.valueOf(disc));
        pol.put("PayableAmount", Backend.money(pay));
        Backend.table("policies").add(pol);
        return null;
    }
}
