// Stand-in for the app's member-services backend (sign-in, profile, saving and virtual accounts, wallets, KYC) and
// the outside recharge API (recharge.php), used under test.
import java.time.*;
import java.util.*;

class MemberRoutes extends Backend {
    static final String[] HOLDER = {"MemberCode", "MemberCode", "MemberName", "MemberName", "FatherName", "FatherName",
            "DateOfBirth", "DOBDate", "MemberAge", "Age", "MemberContactNo", "MobileNo", "MemberEmail", "Email",
            "MemberStateName", "StateName", "MemberCityName", "CityName", "MemberPinCode", "PinCode",
            "MemberAddress", "Address", "Photo", "Photo", "Signature", "Sign"};

    static void register(Map<String, Route> r) {
        // Sign-in, SubmitUserRegistration?MobileNo=: {"Status":"1","Message":"Login Successful","Table":[{MemberId, MemberName,
        // MemberCode, MobileNo, BranchId, BranchName, AuthName, LoginAs (1 member, 2 employee), EmployeeId, EmployeeName,
        // EmployeeCode, Designation, CurrentBalance}]}; an unknown number: {"Status":"0","Message":"...","Table":[]}.
        r.put("submituserregistration", p -> {
            String no = p.get("MobileNo");
            Map<String, String> m = find("members", "MobileNo", no), e = m == null ? find("employees", "MobileNo", no) : null;
            if (m == null && e == null)
                return json(obj("Status", "0", "Message", "Mobile Number Not Registered", "Table", List.of()));
            Map<String, String> s = m != null ? m : e;
            return json(obj("Status", "1", "Message", "Login Successful", "Table", List.of(obj("MemberId", v(m, "MemberId"),
                    "MemberName", v(m, "MemberName"), "MemberCode", v(m, "MemberCode"), "MobileNo", no,
                    "BranchId", s.get("BranchId"), "BranchName", s.get("BranchName"),
                    "AuthName", m != null ? m.get("MemberCode") : e.get("EmployeeCode"), "LoginAs", m != null ? "1" : "2",
                    "EmployeeId", v(e, "EmployeeId"), "EmployeeName", v(e, "EmployeeName"), "EmployeeCode", v(e, "EmployeeCode"),
                    "Designation", v(e, "Designation"), "CurrentBalance", m != null ? m.get("Balance") : "0"))));
        });
        r.put("getmemberdetails", p -> {
            Map<String, String> m = find("members", "MemberId", p.get("id"));
            return json(m == null ? List.of() : List.of(profile(m)));
        });
        r.put("updatememberprofile", p -> {
            Map<String, String> m = find("members", "MemberId", p.get("MemberId")), c = find("cities", "Id", p.get("CityId"));
            Map<String, String> rel = find("relations", "Id", p.get("RelationId"));
            String dob = dmy(p.get("MemberDob")), ndob = dmy(p.get("NomineeDob"));
            String photo = p.getOrDefault("UserImage", "").replaceAll("\\s", ""), sign = p.getOrDefault("SignImage", "").replaceAll("\\s", "");
            String msg = m == null ? "Member Not Found" : "1".equals(m.get("ProfileCompleted")) ? "Profile Already Updated"
                    : photo.matches("0?") || sign.matches("0?") ? "Photo and Signature Required"
                    : c == null || !c.get("StateId").equals(p.get("StateId")) ? "Invalid State or City"
                    : !p.getOrDefault("Pincode", "").matches("\\d{6}") ? "Invalid Pincode"
                    : !p.getOrDefault("Contact", "").matches("\\d{10}") ? "Invalid Nominee Contact"
                    : rel == null ? "Invalid Relation" : dob == null || ndob == null ? "Invalid Date of Birth" : null;
            if (msg != null) return json(obj("Table", List.of(obj("result", 0, "message", msg))));
            m.putAll(obj("MotherName", p.get("MotherName"), "DOBDate", dob, "Email", p.get("Email"), "Address", p.get("Address"),
                    "StateId", p.get("StateId"), "CityId", p.get("CityId"), "PinCode", p.get("Pincode"), "Photo", photo, "Sign", sign,
                    "NomineeName", p.get("NomineeName"), "NDOB", ndob, "NomineeContactNo", p.get("Contact"),
                    "RelationName", rel.get("Name"), "ProfileCompleted", p.getOrDefault("profileCompleted", "1")));
            return json(obj("Table", List.of(obj("result", 1, "message", "Profile Updated Successfully"))));
        });
        r.put("fillstate", p -> tableJson(table("states")));
        r.put("fillcity", p -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Map<String, String> c : table("cities")) if (c.get("StateId").equals(p.get("StateId"))) l.add(c);
            return tableJson(l);
        });
        r.put("getmembersavingac", p -> {
            Map<String, String> m = saver(p.get("MemberId"));
            if (m == null) return json(obj("Table", List.of(), "Table1", List.of()));
            Map<String, String> ag = find("employees", "EmployeeId", m.get("AgentId"));
            Map<String, Object> o = obj("SavingAccountNo", m.get("SavingAccountNo"), "ODate", m.get("ODate"),
                    "BranchId", m.get("BranchId"), "EmployeeCode", v(ag, "EmployeeCode"), "EmployeeName", v(ag, "EmployeeName"),
                    "NomineeName", m.get("NomineeName"), "NomineeDOB", m.get("NDOB"), "NomineeRelationName", m.get("RelationName"),
                    "NomineeContactNo", m.get("NomineeContactNo"), "BenficiaryName", m.get("BenficiaryName"),
                    "BenficiaryRelationName", m.get("BenficiaryRelationName"));
            Map<String, String> joint = find("members", "MemberId", m.get("JointMemberId"));
            for (Map<String, String> h : Arrays.asList(m, joint)) {
                if (h == null) continue;
                Map<String, Object> f = profile(h);
                for (int i = 0; i < HOLDER.length; i += 2) o.put((h == m ? "Ist" : "IInd") + HOLDER[i], f.get(HOLDER[i + 1]));
            }
            return json(obj("Table", List.of(o), "Table1", List.of(obj("TotalBalance", m.get("Balance")))));
        });
        r.put("getsavingaccountbalance", p -> {
            Map<String, String> m = saver(p.get("MemberId"));
            return tableJson(m == null ? List.of() : List.of(obj("SavingId", m.get("SavingId"),
                    "SavingAccountNo", m.get("SavingAccountNo"), "AccountBalance", m.get("Balance"))));
        });
        r.put("getmembersavingaccountdetails", p -> {
            Map<String, String> m = saver(p.get("MemberId"));
            return json(List.of(obj("SavingId", m == null ? "0" : m.get("SavingId"), "SavingAccountNo", v(m, "SavingAccountNo"))));
        });
        r.put("getmembervirtualaccountdetails", p -> {
            Map<String, String> va = find("virtual_accounts", "SavingId", p.get("savingid")), m = find("members", "SavingId", p.get("savingid"));
            if (va == null || m == null) return "[]";
            Map<String, Object> f = profile(m), o = new LinkedHashMap<>(va);
            for (String k : new String[]{"SavingAccountNo", "MemberName", "ContactNo", "Email", "Address", "PinCode", "CityName"}) o.put(k, f.get(k));
            return json(List.of(o));
        });
        r.put("addvirtualbeneficiary", p -> {
            Map<String, String> va = find("virtual_accounts", "VirtualId", p.get("VirtualId"));
            String acc = p.getOrDefault("BenificiaryAccountNo", "");
            boolean dup = false;
            for (Map<String, String> b : table("beneficiaries"))
                dup |= b.get("VirtualId").equals(p.get("VirtualId")) && b.get("BenificiaryAccountNo").equals(acc);
            String msg = va == null || !va.get("CID").equals(p.get("CID")) || !va.get("SavingId").equals(p.get("SavingId"))
                    || !va.get("VirtualAccountNo").equals(p.get("VirtualAccountNo")) ? "Invalid Virtual Account"
                    : p.getOrDefault("AcHolderName", "").isEmpty() ? "Account Holder Name Required"
                    : !acc.matches("\\d{9,18}") ? "Invalid Account Number"
                    : !p.getOrDefault("BenificiaryIfscCode", "").matches("[A-Z]{4}0[A-Z0-9]{6}") ? "Invalid IFSC Code"
                    : p.getOrDefault("BankName", "").isEmpty() ? "Bank Name Required"
                    : !p.getOrDefault("MobileNumber", "").matches("\\d{10}") ? "Invalid Mobile Number"
                    : dup ? "Beneficiary Already Added" : null;
            if (msg != null) return json(List.of(obj("Column1", 0, "Column2", msg)));
            Map<String, String> b = new LinkedHashMap<>(p);
            b.remove("_body");
            table("beneficiaries").add(b);
            return json(List.of(obj("Column1", 1, "Column2", "Beneficiary Added Successfully")));
        });
        r.put("submitnewuserdetails", p -> {
            Map<String, String> m = find("members", "MemberId", p.get("MemberId"));
            String acc = p.getOrDefault("BankAccount", "");
            String msg = m == null ? "Member Not Found"
                    : !p.getOrDefault("IfscCode", "").matches("[A-Z]{4}0[A-Z0-9]{6}") ? "Invalid IFSC Code"
                    : !acc.matches("\\d{9,18}") ? "Invalid Account Number"
                    : p.getOrDefault("AccountHolderName", "").isBlank() ? "Account Holder Name Required"
                    : acc.equals(m.get("BankAccount")) ? "Bank Account Already Added" : null;
            if (msg != null) return json(List.of(obj("result", 0, "message", msg)));
            m.putAll(obj("IfscCode", p.get("IfscCode"), "BankAccount", acc, "AccountHolderName", p.get("AccountHolderName")));
            return json(List.of(obj("result", 1, "message", "Bank Account Added Successfully")));
        });
        r.put("fillmobileoperator", p -> operators("1"));
        r.put("filldthoperator", p -> operators("2"));
        r.put("getoperatorcode", p -> {
            Map<String, String> o = find("operators", "ID", p.get("OperatorId"));
            return tableJson(o == null ? List.of() : List.of(obj("OperatorCode", o.get("OperatorCode"))));
        });
        r.put("recharge.php", p -> {
            double amt = num(p.get("amount"));
            String msg = !p.getOrDefault("mobile", "").matches("\\d{10}") ? "Invalid Mobile Number"
                    : find("operators", "OperatorCode", p.get("opid")) == null ? "Invalid Operator" : !(amt > 0) ? "Invalid Amount" : null;
            if (msg != null) return json(obj("data", obj("error_code", 400, "status", "FAILED", "resText", msg)));
            List<Map<String, String>> done = table("recharges");
            String id = String.valueOf(7001 + done.size());
            done.add(obj("orderId", id, "mobile", p.get("mobile"), "amount", money(amt), "opid", p.get("opid"), "urid", p.get("urid")));
            return json(obj("data", obj("error_code", 200, "status", "SUCCESS", "orderId", id, "mobile", p.get("mobile"),
                    "amount", money(amt), "resText", "Recharge of Rs. " + money(amt) + " to " + p.get("mobile") + " Successful")));
        });
        r.put("getmembermlmdashboard", p -> {
            Map<String, String> m = find("members", "MemberId", p.get("MemberId"));
            return m == null ? "{}" : tableJson(List.of(obj("BonusWallet", m.get("BonusWallet"), "MainWallet", m.get("MainWallet"),
                    "IncomeWallet", m.get("IncomeWallet"), "ServiceWallet", m.get("ServiceWallet"))));
        });
    }

    // A member's row with the names of its state and city, its age and the profile screen's key names.
    static Map<String, Object> profile(Map<String, String> m) {
        Map<String, Object> o = new LinkedHashMap<>(m);
        String[] d = m.get("DOBDate").split("/");
        o.putAll(obj("ContactNo", m.get("MobileNo"), "SavingAcNo", m.get("SavingAccountNo"), "Signature", m.get("Sign"),
                "StateName", v(find("states", "Id", m.get("StateId")), "Name"), "CityName", v(find("cities", "Id", m.get("CityId")), "Name"),
                "Age", d.length < 3 ? "" : Period.between(LocalDate.of(Integer.parseInt(d[2]), Integer.parseInt(d[1]),
                        Integer.parseInt(d[0])), LocalDate.now()).getYears()));
        return o;
    }

    // The member, if it holds a saving account.
    static Map<String, String> saver(String memberId) {
        Map<String, String> m = find("members", "MemberId", memberId);
        return m == null || "0".equals(m.get("SavingId")) ? null : m;
    }

    // "1990-5-7" (the app's form) -> "07/05/1990"; null if not a date.
    static String dmy(String ymd) {
        try {
            String[] d = ymd.split("-");
            LocalDate x = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            return x.isAfter(LocalDate.now()) ? null : String.format("%02d/%02d/%d", x.getDayOfMonth(), x.getMonthValue(), x.getYear());
        } catch (Exception e) {
            return null;
        }
    }

    static String operators(String type) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> o : table("operators")) if (o.get("Type").equals(type)) l.add(o);
        return tableJson(l);
    }
}
