/*
 * A Japanese message catalog that maps English message templates, used as keys, to their
 * translations. One shared instance is created statically and filled in its constructor.
 * getMessage looks a message up only for the localized-language category and otherwise returns the
 * text unchanged. error and codedError build SqlExceptions whose message template is resolved
 * through this catalog, and codedError also attaches a numeric error code.
 */
package ZenteVan;

import java.util.Hashtable;

public class JapaneseMessages implements MessageCatalog {
  /**
   * The single shared catalog passed to the error builders; the constructor is protected, so
   * outside the package only subclasses can create others.
   */
  public static JapaneseMessages instance = new JapaneseMessages();
  /**
   * Keys must match the English template text exactly, since lookup is a plain string match;
   * Hashtable accepts no null key or value.
   */
  private Hashtable<String, String> messages = new Hashtable();
  
  /**
   * Each translation keeps the {0} and {1} placeholders of its key, so formatting arguments still
   * fit after the lookup.
   */
  protected JapaneseMessages() {
    messages.put("SELECT statement was not specified.", "SELECTステートメントが指定されていません。");
    messages.put("No items found.", "項目が見つかりませんでした。");
    messages.put("You must input an equal number of AttributeDefinitions_AttributeName and AttributeDefinitions_AttributeType.", 
                       "attributedefinitions_attributenameとattributedefinitions_attributetypeの同数を入力する必要があります。");
    messages.put("An equal number of inputs for each of the GlobalSecondaryIndexes must be specified.", 
                       "各GlobalSecondaryIndexesに対して同数の入力を指定する必要があります。");
    // Keys and translations are stored as written; a change to the English wording elsewhere has
    // to be copied into the key here, or the lookup misses and the English text is returned.
    messages.put("At least one primary key must be specified and no more than two can be specified. If more keys are needed, insert them as GlobalSecondaryIndexes or LocalSecondaryIndexes.", 
                       "1個以上のプライマリキーを指定する必要がありますが、2個以上のプライマリキーを指定できません。2個以上のキーが必要な場合は、GlobalSecondaryIndexesまたはLocalSecondaryIndexesとしてご入力ください。");
    messages.put("An equal number of primary attribute names and key types must be specified.", "プライマリ属性名とキー型の同数を指定する必要があります。");
    messages.put("An equal number of inputs for each of the LocalSecondaryIndexes must be specified.", 
                       "各LocalSecondaryIndexesに対して同数の入力を指定する必要があります。");
    messages.put("The input value type of {0} is invalid. Only the value types of B, BS, S, SS, N, and NS are available.", 
                       "入力した{0}の値型は無効です。B、BS、S、SS、N、NSの値型だけが利用可能です。");
    messages.put("At least one attribute must be specified. A value and value type must be specified for each input attribute.", 
                       "1つ以上の属性を指定する必要があります。入力した各属性に対する値と値型を指定する必要があります。");
    messages.put("A value and value type must be specified for each input ExclusiveStartKey.", "入力した各exclusivestartkeyに対する値と値型を指定する必要があります。");
    messages.put("Both ReadCapacityUnits and WriteCapacityUnits must be specified in order to update Provisioned Throughput for the table.", 
                       "テーブル用のProvisioned Throughputを更新するには、ReadCapacityUnitsとWriteCapacityUnitsの両方を指定する必要があります。");
    messages.put("This operation is not supported for the GAE platform.", "この動作はGAEプラットフォームでサポートされていません。");
    messages.put("Invalid sort option", "無効なソートオプション。");
    messages.put("Sort option cannot be inverted", "ソートオプションを反転できません。");
    messages.put("The number of input parameter names (param_name) must match the number of parameter values (param_value)", 
                       "パラメーター名（param_name）のエントリ数はパラメーター値（param_value）のエントリ数と同じでなければなりません。");
    messages.put("Unable to determine the name of the temporary table used to perform the batch operation.", "バッチ操作の実行に使用する一時テーブルの名前を特定できません。");
    messages.put("An Access Key must be specified.", "アクセスキーを指定する必要があります。");
    messages.put("A Secret Key must be specified.", "シークレットキーを指定する必要があります。");
    messages.put("Invalid JSON input for the column {0}. Input the array in JSON format with no child elements.", 
                       "列{0}のJSON入力が無効です。子要素を持たないJSON形式の配列を入力してください。");
    messages.put("Multiple values returned for a single-value column.", "単一値の列に対して複数の値が返されました。");
    messages.put("OR is not available: DynamoDB supports combining conditions with only the AND operator.", 
                       "OR演算子は使用できません。DynamoDBは、AND演算子を使用した条件の組み合わせだけをサポートします。");
    messages.put("An array column must be filtered by the CONTAINS or BETWEEN keyword.", "配列列は、CONTAINSまたはBETWEENキーワードによってフィルター処理する必要があります。");
    messages.put("No tables found. Please check your connection settings.", "テーブルがありません。接続設定を確認してください。");
    messages.put("The conditions for an update must use the = or IS operator. More advanced conditions are not supported by DynamoDB.", 
                       "更新の条件には、=またはIS演算子を使用する必要があります。DynamoDBは、これより高度な条件をサポートしていません。");
    // This key maps to its own English text, so its lookup returns the same message as an
    // untranslated one would.
    messages.put("Unknown region [{0}], please select one of the following: [{1}].", 
                "Unknown region [{0}], please select one of the following: [{1}].");
  }
  
  @Override
  public String getMessage(String category, String message) {
    String result = message;
    // A message is translated only when the category equals the localized-language constant; any
    // other category gets the input text back.
    if (category.equals(MessageFormatter.LOCALIZED_LANGUAGE)) {
      String translated = messages.get(message);
      // A missing or empty translation leaves the original message, so unknown messages fall
      // through in English.
      if (!StringUtil.isNullOrEmpty(translated)) { result = translated; }
    }
    
    return result;
  }
  
  public static SqlException error(String message, Object... args) {
    // The catalog instance goes into the template message, so the text is looked up in the map
    // before the args are formatted in.
    return ExceptionFactory.create(new ErrorInfo2.Builder().setTemplateMessage(instance, message, args).build());
  }
  
  public static SqlException codedError(String message, Object... args) {
    // Builds the same error as error(), with the fixed code 327683 added to it.
    return ExceptionFactory.create(new ErrorInfo2.Builder().setTemplateMessage(instance, message, args).setCode(327683).build());
  }
}
