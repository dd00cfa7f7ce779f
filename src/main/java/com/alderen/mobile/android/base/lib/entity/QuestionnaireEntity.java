/*
 * Questionnaire model built from server JSON that comes in two shapes: a plain questionnaire, or
 * an answered record that wraps a nested "Questionnaire" object and adds Patient and Owner
 * members. parse reads the answers from the outer object and merges their values into the question
 * definitions. It also derives a single status code from the read, completed and sent flags. The
 * to*JSON methods build request bodies from the current questions. serialize and unSerialize
 * round-trip the whole object graph through Java serialization. isEmpty and hasSame check that the
 * questionnaire is complete and has no repeats before it is sent.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调查问卷实体类
 * 
 */
@SuppressWarnings("serial")
public class QuestionnaireEntity implements Serializable {
	/**
	 * Status codes in rising order; parse picks the highest one that applies: COMPLETE, then READ,
	 * then SEND, otherwise NONE.
	 */
	public static final int NONE = 0;
	public static final int SEND = 1;
	public static final int READ = 2;
	public static final int COMPLETE = 3;

	private String id;
	private String title;
	private String keyWords;
	/**
	 * Starts as an empty list so addQuestion works on an instance made with the no-arg
	 * constructor; the full constructor and setQuestions replace it with the caller's list itself.
	 */
	private List<QuestionnaireItemEntity> questions = new LinkedList<QuestionnaireItemEntity>();
	private long createTime;
	private String creatorId;
	private MemberEntity creator;
	private String ownerId;
	private MemberEntity owner;
	private long answerTime;
	private int status;
	private boolean hasCompleted;
	private boolean isRead;
	private boolean hasSend;
	private String docotorName;

	public QuestionnaireEntity() {

	}

	public QuestionnaireEntity(String id, String title, String keyWords,
			List<QuestionnaireItemEntity> questions, long createTime,
			String creatorId, MemberEntity creator, String ownerId,
			MemberEntity owner, long answerTime, int status) {
		this.id = id;
		this.title = title;
		this.keyWords = keyWords;
		this.questions = questions;
		this.createTime = createTime;
		this.creatorId = creatorId;
		this.creator = creator;
		this.ownerId = ownerId;
		this.owner = owner;
		this.answerTime = answerTime;
		this.status = status;
	}

	/**
	 * Each array element is turned back into a string and run through parse, and null results are
	 * skipped. A JSONException stops the loop, so the list holds only the elements parsed before
	 * the error, or nothing if the input is not a JSON array.
	 */
	public static List<QuestionnaireEntity> parseList(String jsonListString) {
		List<QuestionnaireEntity> list = new ArrayList<QuestionnaireEntity>();
		try {
			JSONArray jsonArray = new JSONArray(jsonListString);
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = JSONUtil.getJSONObjectByIndex(jsonArray, i);
				QuestionnaireEntity quesitonnaire = parse(jsonObject.toString());
				if (quesitonnaire != null) {
					list.add(quesitonnaire);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns null if any JSONException is thrown while reading.
	 */
	public static QuestionnaireEntity parse(String jsonString) {
		QuestionnaireEntity questionnaireEntity = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String id = JSONUtil.getJSONValue(jsonObject, "Id");
			boolean hasCompleted = false;
			// Values are read as strings and passed to Boolean.parseBoolean, so only "true", in
			// any case, counts as true.
			if(jsonObject.has("HasCompleted")){
				hasCompleted = Boolean.parseBoolean(JSONUtil.getJSONValue(jsonObject, "HasCompleted"));
			}
			boolean isRead = false;
			// IsRead wins when both keys are present. Otherwise IsNew is inverted: IsNew "true"
			// gives isRead false, and IsNew "false" gives isRead true.
			if (jsonObject.has("IsRead"))
				isRead = Boolean.parseBoolean(JSONUtil.getJSONValue(jsonObject, "IsRead"));
			else if (jsonObject.has("IsNew")) {
				isRead = !Boolean.parseBoolean(JSONUtil.getJSONValue(jsonObject, "IsNew"));
			}

			// Answers are taken from the outer object before it may be swapped for the nested
			// questionnaire. Each entry's Question is parsed, and its Value is converted with
			// toLocalStrings and stored on it.
			List<QuestionnaireItemEntity> answers = new LinkedList<QuestionnaireItemEntity>();
			if (jsonObject.has("QuestionAnswers")) {
				JSONArray jsonArray = (JSONArray) JSONUtil.getJSONObjectValue(
						jsonObject, "QuestionAnswers");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectQuestion = JSONUtil
							.getJSONObjectByIndex(jsonArray, i);
					QuestionnaireItemEntity quesitonEntity = QuestionnaireItemEntity
							.parse(JSONUtil.getJSONValue(jsonObjectQuestion,
									"Question"));
					quesitonEntity.setValue(QuestionnaireItemEntity
							.toLocalStrings(JSONUtil.getJSONValue(
									jsonObjectQuestion, "Value")));
					answers.add(quesitonEntity);
				}
			}

			long createTime = Utils.getTimeInMilli(JSONUtil.getJSONValue(
					jsonObject, "CreateTime"));
			// Both ids default to "0". The fallbacks store whatever string the Owner or Patient
			// value yields.
			String creatorId = "0";
			if (jsonObject.has("CreatorId")) {
				creatorId = JSONUtil.getJSONValue(jsonObject, "CreatorId");
			} else if (jsonObject.has("Owner")) {
				creatorId = JSONUtil.getJSONValue(jsonObject, "Owner");
			}
			String ownerId = "0";
			if (jsonObject.has("OwnerId")) {
				ownerId = JSONUtil.getJSONValue(jsonObject, "OwnerId");
			} else if (jsonObject.has("Patient")) {
				ownerId = JSONUtil.getJSONValue(jsonObject, "Patient");
			}
			MemberEntity creator = null;
			MemberEntity owner = null;
			// A Patient key marks the answered shape: the patient is the owner and Owner is the
			// creator. Otherwise Creator and Owner map directly.
			if (jsonObject.has("Patient")) {
				owner = MemberEntity.parse(JSONUtil.getJSONObject(jsonObject,
						"Patient").toString());
				if (jsonObject.has("Owner")) {
					creator = MemberEntity.parse(JSONUtil.getJSONObject(
							jsonObject, "Owner").toString());
				}
			} else {
				if (jsonObject.has("Creator")) {
					creator = MemberEntity.parse(JSONUtil.getJSONObject(
							jsonObject, "Creator").toString());
				}
				if (jsonObject.has("Owner")) {
					owner = MemberEntity.parse(JSONUtil.getJSONObject(
							jsonObject, "Owner").toString());
				}
			}
			long answerTime = 0;

			// In the answered shape, answerTime takes the outer CreateTime, the same value as
			// createTime. jsonObject then points at the nested object, so Title, KeyWords, HasSend
			// and Questions come from it, while Id, the flags and the members came from the outer
			// one.
			if (jsonObject.has("Questionnaire")) {
				answerTime = Utils.getTimeInMilli(JSONUtil.getJSONValue(
						jsonObject, "CreateTime"));
				jsonObject = JSONUtil.getJSONObject(jsonObject, "Questionnaire");
			}

			String title = JSONUtil.getJSONValue(jsonObject, "Title");
			String keyWords = null;
			if (jsonObject.has("KeyWords")) {
				keyWords = JSONUtil.getJSONValue(jsonObject, "KeyWords");
			}
			// Defaults to true when HasSend is absent, so an unread, uncompleted questionnaire
			// counts as SEND unless HasSend is "false".
			boolean hasSend = true;
			if (jsonObject.has("HasSend"))
				hasSend = Boolean.parseBoolean(JSONUtil.getJSONValue(jsonObject, "HasSend"));

			List<QuestionnaireItemEntity> questions = new LinkedList<QuestionnaireItemEntity>();
			// Question definitions are keyed by id. Each answer whose id matches copies its value
			// onto that question, and answers with no match are dropped. Without a Questions key
			// the result is an empty list even if answers were read. The list order follows the
			// iteration order of the map that parseMap returns.
			if (jsonObject.has("Questions")) {
				Map<String, QuestionnaireItemEntity> questionMap = QuestionnaireItemEntity
						.parseMap(JSONUtil.getJSONValue(jsonObject,
								"Questions"));
				for (QuestionnaireItemEntity question : answers) {
					QuestionnaireItemEntity rightQuestion = questionMap
							.get(question.getId());
					if (rightQuestion != null)
						rightQuestion.setValue(question.getValue());
				}
				questions = new LinkedList<QuestionnaireItemEntity>(questionMap.values());
			}

			// Example: HasCompleted absent, IsNew "true" and HasSend absent give hasCompleted
			// false, isRead false and hasSend true, so the status is SEND.
			int status = NONE;
			if (hasCompleted)
				status = COMPLETE;
			else if (isRead)
				status = READ;
			else if (hasSend)
				status = SEND;

			questionnaireEntity = new QuestionnaireEntity(id, title, keyWords,
					questions, createTime, creatorId, creator, ownerId, owner,
					answerTime, status);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return questionnaireEntity;
	}

	public JSONObject toAddQuestionnaireJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Title", title);
			jsonObject.put("Keywords", keyWords);
			jsonObject.put("Questions",
					QuestionnaireItemEntity.toAddQuestionJSON(questions));
			// creatorId is converted with ConvertUtil.strToInt, so a non-numeric id gives whatever
			// that helper returns for bad input.
			jsonObject.put("UserId", ConvertUtil.strToInt(creatorId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public JSONObject toUpdateQuestionnaireJSON() {
		// Update sends the same body as add.
		return toAddQuestionnaireJSON();
	}

	public JSONObject toAnswerJSON(String memberId){
		JSONObject jsonObject = new JSONObject();
		try {
			// The user id comes from the argument, not from ownerId.
			jsonObject.put("UserId", ConvertUtil.strToInt(memberId));
			jsonObject.put("QuestionAnswers", 
					QuestionnaireItemEntity.toAnswerJSON(questions));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Writes this object and everything it references. If any referenced object is not
	 * Serializable, writeObject throws NotSerializableException, an IOException, and the method
	 * returns null.
	 */
	public byte[] serialize() {
		ByteArrayOutputStream bout = null;
		ObjectOutputStream oout = null;
		byte[] result = null;
		try {
			bout = new ByteArrayOutputStream();
			oout = new ObjectOutputStream(bout);

			oout.writeObject(this);
			result = bout.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oout != null) {
					oout.close();
				}
				if (bout != null) {
					bout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns null on I/O or missing-class errors. A ClassCastException, from bytes that hold
	 * another type, is not caught and reaches the caller.
	 */
	public static QuestionnaireEntity unSerialize(byte[] bytes) {
		ByteArrayInputStream bin = null;
		ObjectInputStream oin = null;
		QuestionnaireEntity questionnaireEntity = null;
		try {
			bin = new ByteArrayInputStream(bytes);
			oin = new ObjectInputStream(bin);
			questionnaireEntity = (QuestionnaireEntity) oin.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oin != null) {
					oin.close();
				}
				if (bin != null) {
					bin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return questionnaireEntity;
	}

	/**
	 * A whitespace-only title counts as blank. One empty question is enough to make the whole
	 * questionnaire empty.
	 */
	public boolean isEmpty(){
		if(title == null
				|| title.trim().length() == 0){
			return true;
		}
		if(questions == null 
				|| questions.size() == 0){
			return true;
		}
		
		for(QuestionnaireItemEntity question : questions){
			if(question.isEmpty()){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Reports true if any question reports repeats itself, or if two questions share a title.
	 * Titles are counted through a set: for titles A, B, A the set has size 2 against 3 questions,
	 * so the method returns true. Two null titles also count as a repeat.
	 */
	public boolean hasSame(){
		Set<String> questionTitles = new HashSet<String>();
		for(QuestionnaireItemEntity question : questions){
			if(question.hasSame()){
				return true;
			}
			questionTitles.add(question.getTitle());
		}
		if(questionTitles.size() == questions.size()){
			return false;
		} else {
			return true;
		}
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public List<QuestionnaireItemEntity> getQuestions() {
		return questions;
	}

	public void setQuestions(List<QuestionnaireItemEntity> questions) {
		this.questions = questions;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public MemberEntity getCreator() {
		return creator;
	}

	public void setCreator(MemberEntity creator) {
		this.creator = creator;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public MemberEntity getOwner() {
		return owner;
	}

	public void setOwner(MemberEntity owner) {
		this.owner = owner;
	}

	public long getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(long answerTime) {
		this.answerTime = answerTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Adds to the list held by reference, which may be the caller's list given to the constructor
	 * or to setQuestions.
	 */
	public void addQuestion(QuestionnaireItemEntity questionItem) {
		questions.add(questionItem);
	}

	public void addQuestions(List<QuestionnaireItemEntity> questionItems) {
		questions.addAll(questionItems);
	}

	/**
	 * Removes by index and throws if the position is out of range; the overload below removes the
	 * first element equal to the argument.
	 */
	public void deleteQuestion(int position) {
		questions.remove(position);
	}

	public void deleteQuestion(QuestionnaireItemEntity questionItem) {
		questions.remove(questionItem);
	}

	@Override
	public String toString() {
		// hasCompleted, isRead, hasSend and docotorName are not included in the output.
		return "QuestionnaireEntity [id=" + id + ", title=" + title
				+ ", keyWords=" + keyWords + ", questions=" + questions
				+ ", createTime=" + createTime + ", creatorId=" + creatorId
				+ ", creator=" + creator + ", ownerId=" + ownerId + ", owner="
				+ owner + ", answerTime=" + answerTime + ", status=" + status
				+ "]";
	}

	public String getDocotorName() {
		return docotorName;
	}

	public void setDocotorName(String docotorName) {
		this.docotorName = docotorName;
	}

}
