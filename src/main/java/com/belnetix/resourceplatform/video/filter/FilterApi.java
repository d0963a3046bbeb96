/*
 * Parses a JSON string into Data with Gson and exposes six education filter sections: type, class,
 * department, major, subject and grade. toJavaBean has to run first, since every other public
 * method reads the parsed data. getClassifyType lists the sections that have a non-empty name,
 * each paired with its fixed key. getReClassifyType maps each present section's key to its option
 * list. ClassifyType carries an id and a name, and ReClassifyType adds a choice flag for list
 * rows.
 */
package com.belnetix.resourceplatform.video.filter;

import android.text.TextUtils;

import com.belnetix.resourceplatform.video.filter.bean.Data;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterApi {

	private String dataString;
	private Data data;

	public FilterApi(String dataString) {
		this.dataString = dataString;
	}

	/**
	 * Any exception while parsing, for example malformed JSON, is printed and reported as false.
	 * In that case data keeps its earlier value.
	 */
	public boolean toJavaBean() {
		try {
			Gson gson = new Gson();
			data = gson.fromJson(dataString, Data.class);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns "" when the section is absent, so getClassifyType skips it. The other name getters
	 * follow the same rule.
	 */
	private String getEduTypeName() {
		if (data.getEdu_type() != null) {
			return data.getEdu_type().getName();
		}
		return "";
	}

	/**
	 * Returns null when the section is absent, so getReClassifyType leaves its key out. The other
	 * list getters do the same.
	 */
	private List<ClassifyType> getEduTypeList() {
		if (data.getEdu_type() != null) {
			List<com.belnetix.resourceplatform.video.filter.bean.List> classifyList = data.getEdu_type().getList();
			return list2ClassifyType(classifyList);
		}
		return null;
	}

	private String getEduClassName() {
		if (data.getEdu_class() != null) {
			return data.getEdu_class().getName();
		}
		return "";
	}

	private List<ClassifyType> getEduClassList() {
		if (data.getEdu_class() != null) {
			List<com.belnetix.resourceplatform.video.filter.bean.List> classifyList = data.getEdu_class().getList();
			return list2ClassifyType(classifyList);
		}
		return null;
	}

	private String getEduDepartmentName() {
		if (data.getEdu_department() != null) {
			return data.getEdu_department().getName();
		}
		return "";
	}

	private List<ClassifyType> getEduDepartmentList() {
		if (data.getEdu_department() != null) {
			List<com.belnetix.resourceplatform.video.filter.bean.List> classifyList = data.getEdu_department().getList();
			return list2ClassifyType(classifyList);
		}
		return null;
	}

	private String getEduMajorName() {
		if (data.getEdu_major() != null) {
			return data.getEdu_major().getName();
		}
		return "";
	}

	private List<ClassifyType> getEduMajorList() {
		if (data.getEdu_major() != null) {
			List<com.belnetix.resourceplatform.video.filter.bean.List> classifyList = data.getEdu_major().getList();
			return list2ClassifyType(classifyList);
		}
		return null;
	}

	private String getEduSubjectName() {
		if (data.getEdu_subject() != null) {
			return data.getEdu_subject().getName();
		}
		return "";
	}

	private List<ClassifyType> getEduSubjectList() {
		if (data.getEdu_subject() != null) {
			List<com.belnetix.resourceplatform.video.filter.bean.List> classifyList = data.getEdu_subject().getList();
			return list2ClassifyType(classifyList);
		}
		return null;
	}

	private String getEduGradeName() {
		if (data.getEdu_grade() != null) {
			return data.getEdu_grade().getName();
		}
		return "";
	}

	private List<ClassifyType> getEduGradeList() {
		if (data.getEdu_grade() != null) {
			List<com.belnetix.resourceplatform.video.filter.bean.List> classifyList = data.getEdu_grade().getList();
			return list2ClassifyType(classifyList);
		}
		return null;
	}


	/**
	 * Entries always come in the fixed order type, class, department, major, subject, grade. For
	 * example, data with only class and grade names gives [("edu_class", name), ("edu_grade",
	 * name)].
	 */
	public List<ClassifyType> getClassifyType() {
		List<ClassifyType> list = new ArrayList<ClassifyType>();
		if (!TextUtils.isEmpty(getEduTypeName())) {
			ClassifyType type = new ClassifyType("edu_type", getEduTypeName());
			list.add(type);
		}
		if (!TextUtils.isEmpty(getEduClassName())) {
			ClassifyType type = new ClassifyType("edu_class", getEduClassName());
			list.add(type);
		}
		if (!TextUtils.isEmpty(getEduDepartmentName())) {
			ClassifyType type = new ClassifyType("edu_department", getEduDepartmentName());
			list.add(type);
		}
		if (!TextUtils.isEmpty(getEduMajorName())) {
			ClassifyType type = new ClassifyType("edu_major", getEduMajorName());
			list.add(type);
		}
		if (!TextUtils.isEmpty(getEduSubjectName())) {
			ClassifyType type = new ClassifyType("edu_subject", getEduSubjectName());
			list.add(type);
		}
		if (!TextUtils.isEmpty(getEduGradeName())) {
			ClassifyType type = new ClassifyType("edu_grade", getEduGradeName());
			list.add(type);
		}
		return list;
	}

	/**
	 * A HashMap, so keys have no order. A present section with an empty list still gets its key
	 * mapped to an empty list. Each list getter runs twice, building its list twice.
	 */
	public Map<String, List<ClassifyType>> getReClassifyType() {
		Map<String, List<ClassifyType>> map = new HashMap<String, List<ClassifyType>>();
		if (getEduTypeList() != null) {
			map.put("edu_type", getEduTypeList());
		}
		if (getEduClassList() != null) {
			map.put("edu_class", getEduClassList());
		}
		if (getEduDepartmentList() != null) {
			map.put("edu_department", getEduDepartmentList());
		}
		if (getEduMajorList() != null) {
			map.put("edu_major", getEduMajorList());
		}
		if (getEduSubjectList() != null) {
			map.put("edu_subject", getEduSubjectList());
		}
		if (getEduGradeList() != null) {
			map.put("edu_grade", getEduGradeList());
		}
		return map;
	}

	/**
	 * Copies each option's id and name in order into a new list. An empty input gives an empty
	 * list.
	 */
	private List<ClassifyType> list2ClassifyType(List<com.belnetix.resourceplatform.video.filter.bean.List> classifyList) {
		List<ClassifyType> temList = new ArrayList<ClassifyType>();
		for (int i = 0; i < classifyList.size(); i++) {
			ClassifyType classifyType = new ClassifyType(classifyList.get(i)
					.getId(), classifyList.get(i).getName());
			temList.add(classifyType);
		}
		return temList;
	}

	public static class ClassifyType {
		private String id;
		private String name;

		public ClassifyType(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

	}

	/**
	 * Row model for the filter lists. The two-argument constructor leaves isChoose false.
	 */
	public static class ReClassifyType {
		public String id;
		public String name;
		public boolean isChoose;

		public ReClassifyType(String id, String name, boolean isChoose) {
			this.id = id;
			this.name = name;
			this.isChoose = isChoose;
		}

		public ReClassifyType(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
