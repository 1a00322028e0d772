/*
 * Holds the option tables for a cost calculator as static, lazily filled lists of Calculator rows.
 * Each row has a display name, a type string that callers show as the amount, and a check flag
 * that marks the current choice. Every public getter first runs its private loader, which fills a
 * list only while that list is empty, so the defaults are built once and later changed in place by
 * selection code. The name and type getters return the first checked row's field, or null when no
 * row is checked. The select methods keep the same index checked across parallel lists, and
 * clearAll empties every list so that the next getter rebuilds the defaults.
 */
package com.norvitix.activity.calculator;

import com.norvitix.entity.Calculator;

import java.util.ArrayList;

/**
 * All state is static, so every activity in the process reads and changes the same list objects,
 * including the check flags.
 */
public class CalculatorData {

    /**
     * Displacement bands; the loader checks the second row, so getDisplacementType returns "280"
     * until another row is checked.
     */
    public static ArrayList<Calculator> displacementList = new ArrayList<>();
    /**
     * Seat bands; the first row starts checked.
     */
    public static ArrayList<Calculator> seatList = new ArrayList<>();

    /**
     * Two parallel tables with the same five names in the same order but different type values;
     * selectInsurance relies on index i meaning the same option in both.
     */
    public static ArrayList<Calculator> thirdPartyLiabilityList = new ArrayList<>();
    public static ArrayList<Calculator> thirdPartyLiabilityAltList = new ArrayList<>();
    /**
     * Three parallel price tiers, each with four rows sharing the same names; the second row of
     * each tier starts checked.
     */
    public static ArrayList<Calculator> lowCoverageList = new ArrayList<>();
    public static ArrayList<Calculator> midCoverageList = new ArrayList<>();
    public static ArrayList<Calculator> highCoverageList = new ArrayList<>();
    /**
     * Unlike the other tables, its type values are computed from a price at load time.
     */
    public static ArrayList<Calculator> importOriginList = new ArrayList<>();

    /**
     * These two lists get only names and a checked row from their loaders; their type is never set
     * in this class.
     */
    public static ArrayList<Calculator> depreciationList = new ArrayList<>();
    public static ArrayList<Calculator> yearsList = new ArrayList<>();

    private static void loadDisplacementList() {
        // The empty check makes repeated calls harmless: later getters keep the same row objects
        // and any check flags that callers have changed.
        if (displacementList.size() == 0) {

            Calculator calc1 = new Calculator();
            calc1.name = "1.0L(含)以下";
            calc1.type = "200";
            displacementList.add(calc1);

            Calculator calc2 = new Calculator();
            calc2.name = "1.0-1.6L(含)";
            calc2.type = "280";
            calc2.check = true;
            displacementList.add(calc2);

            Calculator calc3 = new Calculator();
            calc3.name = "1.6-2.0L(含)";
            calc3.type = "320";
            displacementList.add(calc3);

            Calculator calc4 = new Calculator();
            calc4.name = "2.0-2.5L(含)";
            calc4.type = "600";
            displacementList.add(calc4);

            Calculator calc5 = new Calculator();
            calc5.name = "2.5-3.0L(含)";
            calc5.type = "1280";
            displacementList.add(calc5);

            Calculator calc6 = new Calculator();
            calc6.name = "3.0-4.0L(含)";
            calc6.type = "2320";
            displacementList.add(calc6);

            Calculator calc7 = new Calculator();
            calc7.name = "4.0L以上";
            calc7.type = "3520";
            displacementList.add(calc7);
        }
    }

    private static void loadSeatList() {
        if (seatList.size() == 0) {

            Calculator calc1 = new Calculator();
            calc1.name = "家用6座以下";
            calc1.type = "950";
            calc1.check = true;
            seatList.add(calc1);

            Calculator calc2 = new Calculator();
            calc2.name = "家用6座及以上";
            calc2.type = "1100";
            seatList.add(calc2);
        }
    }

    private static void loadInsuranceLists() {
        // This single size check guards both liability lists, and both are filled in the same
        // pass.
        if (thirdPartyLiabilityList.size() == 0) {

            Calculator calc1 = new Calculator();
            calc1.name = "5万";
            calc1.type = "516";
            thirdPartyLiabilityList.add(calc1);

            Calculator calc2 = new Calculator();
            calc2.name = "10万";
            calc2.type = "746";
            calc2.check = true;
            thirdPartyLiabilityList.add(calc2);

            Calculator calc3 = new Calculator();
            calc3.name = "20万";
            calc3.type = "924";
            thirdPartyLiabilityList.add(calc3);

            Calculator calc4 = new Calculator();
            calc4.name = "50万";
            calc4.type = "1252";
            thirdPartyLiabilityList.add(calc4);

            Calculator calc5 = new Calculator();
            calc5.name = "100万";
            calc5.type = "1630";
            thirdPartyLiabilityList.add(calc5);

            Calculator calc11 = new Calculator();
            calc11.name = "5万";
            calc11.type = "478";
            thirdPartyLiabilityAltList.add(calc11);

            Calculator calc12 = new Calculator();
            calc12.name = "10万";
            calc12.type = "674";
            calc12.check = true;
            thirdPartyLiabilityAltList.add(calc12);

            Calculator calc13 = new Calculator();
            calc13.name = "20万";
            calc13.type = "821";
            thirdPartyLiabilityAltList.add(calc13);

            Calculator calc14 = new Calculator();
            calc14.name = "50万";
            calc14.type = "1094";
            thirdPartyLiabilityAltList.add(calc14);

            Calculator calc15 = new Calculator();
            calc15.name = "100万";
            calc15.type = "1425";
            thirdPartyLiabilityAltList.add(calc15);
        }
    }

    private static void loadCoverageLists() {
        // The low tier's size alone decides whether all three tiers are built.
        if (lowCoverageList.size() == 0) {
            Calculator low1 = new Calculator();
            low1.name = "2千";
            low1.type = "400";
            lowCoverageList.add(low1);

            Calculator low2 = new Calculator();
            low2.name = "5千";
            low2.type = "570";
            low2.check = true;
            lowCoverageList.add(low2);

            Calculator low3 = new Calculator();
            low3.name = "1万";
            low3.type = "760";
            lowCoverageList.add(low3);

            Calculator low4 = new Calculator();
            low4.name = "2万";
            low4.type = "1140";
            lowCoverageList.add(low4);

            Calculator mid1 = new Calculator();
            mid1.name = "2千";
            mid1.type = "585";
            midCoverageList.add(mid1);

            Calculator mid2 = new Calculator();
            mid2.name = "5千";
            mid2.type = "900";
            mid2.check = true;
            midCoverageList.add(mid2);

            Calculator mid3 = new Calculator();
            mid3.name = "1万";
            mid3.type = "1170";
            midCoverageList.add(mid3);

            Calculator mid4 = new Calculator();
            mid4.name = "2万";
            mid4.type = "1780";
            midCoverageList.add(mid4);

            Calculator high1 = new Calculator();
            high1.name = "2千";
            high1.type = "850";
            highCoverageList.add(high1);

            Calculator high2 = new Calculator();
            high2.name = "5千";
            high2.type = "1100";
            high2.check = true;
            highCoverageList.add(high2);

            Calculator high3 = new Calculator();
            high3.name = "1万";
            high3.type = "1500";
            highCoverageList.add(high3);

            Calculator high4 = new Calculator();
            high4.name = "2万";
            high4.type = "2250";
            highCoverageList.add(high4);
        }
    }

    private static void loadImportLists(Double price) {
        // Because the guard only tests for emptiness, the first call's price fixes both amounts; a
        // later call with a different price gets the old rows until clearAll empties the list.
        if (importOriginList.size() == 0) {
            // Example: price 123456 gives 308.64 and 185.184, which Math.round turns into the
            // strings "309" and "185"; price 200000 gives "500" and "300".
            double importPrice = price * 0.0025;
            double internalPrice = price * 0.0015;

            Calculator calculator = new Calculator();
            calculator.name = "进口";
            calculator.type = "" + Math.round(importPrice);
            // The first row starts checked, so getImportType returns the 0.0025 amount by default.
            calculator.check = true;
            importOriginList.add(calculator);

            calculator = new Calculator();
            calculator.name = "国产";
            calculator.type = "" + Math.round(internalPrice);
            importOriginList.add(calculator);
        }
    }

    public static ArrayList<Calculator> getDisplacementList() {
        loadDisplacementList();
        return displacementList;
    }

    /**
     * A linear scan for the first checked row; it returns null only if callers have cleared every
     * check.
     */
    public static String getDisplacementType() {
        loadDisplacementList();
        for (int i = 0; i < displacementList.size(); i++) {
            if (displacementList.get(i).check) {
                return displacementList.get(i).type;
            }
        }
        return null;
    }

    public static String getDisplacementName() {
        loadDisplacementList();
        for (int i = 0; i < displacementList.size(); i++) {
            if (displacementList.get(i).check) {
                return displacementList.get(i).name;
            }
        }
        return null;
    }

    public static ArrayList<Calculator> getSeatList() {
        loadSeatList();
        return seatList;
    }

    public static String getSeatType() {
        loadSeatList();
        for (int i = 0; i < seatList.size(); i++) {
            if (seatList.get(i).check) {
                return seatList.get(i).type;
            }
        }
        return null;
    }

    public static String getSeatName() {
        loadSeatList();
        for (int i = 0; i < seatList.size(); i++) {
            if (seatList.get(i).check) {
                return seatList.get(i).name;
            }
        }
        return null;
    }

    /**
     * true selects the alternate table; since both tables share their names, a chosen index means
     * the same option either way.
     */
    public static ArrayList<Calculator> getInsuranceList(boolean types) {
        loadInsuranceLists();
        return types ? thirdPartyLiabilityAltList : thirdPartyLiabilityList;
    }

    /**
     * This method does not load first. On empty lists the loop does nothing and get(pos) throws
     * IndexOutOfBoundsException, so call it after getInsuranceList. The loop uses the alternate
     * list's size to index both lists, which depends on both holding five rows.
     */
    public static void selectInsurance(int pos) {
        for (int i = 0; i < thirdPartyLiabilityAltList.size(); i++) {
            thirdPartyLiabilityAltList.get(i).check = false;
            thirdPartyLiabilityList.get(i).check = false;
        }
        // Checking the same index in both tables keeps the choice when callers flip the types
        // flag.
        thirdPartyLiabilityList.get(pos).check = true;
        thirdPartyLiabilityAltList.get(pos).check = true;
    }

    /**
     * The flag picks the table the same way getInsuranceList does, so the returned type belongs to
     * the list that caller was shown.
     */
    public static String getInsuranceType(boolean types) {
        loadInsuranceLists();
        if (types) {
            for (int i = 0; i < thirdPartyLiabilityAltList.size(); i++) {
                if (thirdPartyLiabilityAltList.get(i).check) {
                    return thirdPartyLiabilityAltList.get(i).type;
                }
            }
        } else {
            for (int i = 0; i < thirdPartyLiabilityList.size(); i++) {
                if (thirdPartyLiabilityList.get(i).check) {
                    return thirdPartyLiabilityList.get(i).type;
                }
            }
        }
        return null;
    }

    public static String getInsuranceName(boolean types) {
        loadInsuranceLists();
        if (types) {
            for (int i = 0; i < thirdPartyLiabilityAltList.size(); i++) {
                if (thirdPartyLiabilityAltList.get(i).check) {
                    return thirdPartyLiabilityAltList.get(i).name;
                }
            }
        } else {
            for (int i = 0; i < thirdPartyLiabilityList.size(); i++) {
                if (thirdPartyLiabilityList.get(i).check) {
                    return thirdPartyLiabilityList.get(i).name;
                }
            }
        }
        return null;
    }


    /**
     * Below 300000 gives the low tier, from 300000 up to but not including 500000 the mid tier,
     * and everything else the high tier; for example, 450000 gives the mid tier and exactly 500000
     * the high tier.
     */
    public static ArrayList<Calculator> getCoverageList(double price) {
        loadCoverageLists();
        if (price < 30 * 10000) {
            return lowCoverageList;
        }

        if (price >= 30 * 10000 && price < 50 * 10000) {
            return midCoverageList;
        }

        return highCoverageList;
    }

    /**
     * This has the same precondition as selectInsurance, since it does not load. All three tiers
     * get the same index, so a price change that moves to another tier keeps the chosen row.
     */
    public static void selectCoverage(int pos) {
        for (int i=0; i<lowCoverageList.size(); i++) {
            lowCoverageList.get(i).check = false;
            midCoverageList.get(i).check = false;
            highCoverageList.get(i).check = false;
        }
        lowCoverageList.get(pos).check = true;
        midCoverageList.get(pos).check = true;
        highCoverageList.get(pos).check = true;
    }

    /**
     * The boundaries match getCoverageList, so for one price the name and type come from the tier
     * that method returned.
     */
    public static String getCoverageName(double price) {
        loadCoverageLists();
        if (price < 30 * 10000) {
            for (int i = 0; i < lowCoverageList.size(); i++) {
                if (lowCoverageList.get(i).check) {
                    return lowCoverageList.get(i).name;
                }
            }
            return null;
        }

        if (price >= 30 * 10000 && price < 50 * 10000) {
            for (int i = 0; i < midCoverageList.size(); i++) {
                if (midCoverageList.get(i).check) {
                    return midCoverageList.get(i).name;
                }
            }
            return null;
        } else {
            for (int i = 0; i < highCoverageList.size(); i++) {
                if (highCoverageList.get(i).check) {
                    return highCoverageList.get(i).name;
                }
            }
            return null;
        }
    }

    public static String getCoverageType(double price) {
        loadCoverageLists();
        if (price < 30 * 10000) {
            for (int i = 0; i < lowCoverageList.size(); i++) {
                if (lowCoverageList.get(i).check) {
                    return lowCoverageList.get(i).type;
                }
            }
            return null;
        }

        if (price >= 30 * 10000 && price < 50 * 10000) {
            for (int i = 0; i < midCoverageList.size(); i++) {
                if (midCoverageList.get(i).check) {
                    return midCoverageList.get(i).type;
                }
            }
            return null;
        } else {
            for (int i = 0; i < highCoverageList.size(); i++) {
                if (highCoverageList.get(i).check) {
                    return highCoverageList.get(i).type;
                }
            }
            return null;
        }
    }

    /**
     * The price only matters when the list is empty; see loadImportLists.
     */
    public static ArrayList<Calculator> getImportList(double price) {
        loadImportLists(price);
        return importOriginList;
    }

    public static String getImportName(double price) {
        loadImportLists(price);
        for (int i = 0; i < importOriginList.size(); i++) {
            if (importOriginList.get(i).check) {
                return importOriginList.get(i).name;
            }
        }
        return null;
    }

    public static String getImportType(double price) {
        loadImportLists(price);
        for (int i = 0; i < importOriginList.size(); i++) {
            if (importOriginList.get(i).check) {
                return importOriginList.get(i).type;
            }
        }
        return null;
    }

    /**
     * Calling removeAll with the list itself empties it. The next getter then rebuilds the default
     * rows and checks, and the import amounts are recomputed from the price passed at that point.
     */
    public static void clearAll() {
        displacementList.removeAll(displacementList);
        seatList.removeAll(seatList);
        thirdPartyLiabilityList.removeAll(thirdPartyLiabilityList);
        thirdPartyLiabilityAltList.removeAll(thirdPartyLiabilityAltList);
        lowCoverageList.removeAll(lowCoverageList);
        midCoverageList.removeAll(midCoverageList);
        highCoverageList.removeAll(highCoverageList);
        importOriginList.removeAll(importOriginList);
        depreciationList.removeAll(depreciationList);
        yearsList.removeAll(yearsList);
    }

    public static ArrayList<Calculator> getDepreciationList() {
        loadDepreciationList();
        return depreciationList;
    }

    private static void loadDepreciationList() {
        // Seven rows from 10% to 70%; the third row (30%) starts checked.
        if (CalculatorData.depreciationList.size() == 0) {

            Calculator calculator = new Calculator();
            calculator.name = "10%";
            CalculatorData.depreciationList.add(calculator);

            calculator = new Calculator();
            calculator.name = "20%";
            CalculatorData.depreciationList.add(calculator);

            calculator = new Calculator();
            calculator.name = "30%";
            calculator.check = true;
            CalculatorData.depreciationList.add(calculator);

            calculator = new Calculator();
            calculator.name = "40%";
            CalculatorData.depreciationList.add(calculator);

            calculator = new Calculator();
            calculator.name = "50%";
            CalculatorData.depreciationList.add(calculator);

            calculator = new Calculator();
            calculator.name = "60%";
            CalculatorData.depreciationList.add(calculator);

            calculator = new Calculator();
            calculator.name = "70%";
            CalculatorData.depreciationList.add(calculator);
        }
    }


    /**
     * There is only a name getter here because these rows carry no type.
     */
    public static String getDepreciationName() {
        loadDepreciationList();
        for (int i = 0; i < depreciationList.size(); i++) {
            if (depreciationList.get(i).check) {
                return depreciationList.get(i).name;
            }
        }
        return null;
    }

    private static void loadYearsList() {
        // Five rows; the third row starts checked.
        if (CalculatorData.yearsList.size() == 0) {

            Calculator calculator = new Calculator();
            calculator.name = "1年";
            CalculatorData.yearsList.add(calculator);

            calculator = new Calculator();
            calculator.name = "2年";
            CalculatorData.yearsList.add(calculator);

            calculator = new Calculator();
            calculator.name = "3年";
            calculator.check = true;
            CalculatorData.yearsList.add(calculator);

            calculator = new Calculator();
            calculator.name = "4年";
            CalculatorData.yearsList.add(calculator);

            calculator = new Calculator();
            calculator.name = "5年";
            CalculatorData.yearsList.add(calculator);
        }
    }

    public static ArrayList<Calculator> getYearsList() {
        loadYearsList();
        return yearsList;
    }

    public static String getYearsName() {
        loadYearsList();
        for (int i = 0; i < yearsList.size(); i++) {
            if (yearsList.get(i).check) {
                return yearsList.get(i).name;
            }
        }
        return null;
    }
}
