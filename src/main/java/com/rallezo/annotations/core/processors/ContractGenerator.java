/*
 * Builds a generated interface for one annotated model type, named from the type plus
 * CONTRACT_SUFFIX, which extends DatabaseTypes and holds SQL and content-provider constants.
 * generateContractClass first collects a nested columns interface with one name constant per
 * DatabaseField field, then adds the contract constants, nests the columns interface and passes
 * the result to the processor's writeToFile. The SQL initializers are put together as raw JavaPoet
 * code strings rather than literals. This lets them refer to TABLE_NAME, _ID and the nested
 * <Name>Columns constants, and they are evaluated when the generated interface loads.
 */
package com.rallezo.annotations.core.processors;

import com.rallezo.annotations.api.DatabaseField;
import com.rallezo.annotations.api.ForeignKey;
import com.rallezo.annotations.api.Virtual;
import com.rallezo.annotations.api.VirtualIndex;
import com.rallezo.annotations.core.processors.DatabaseColumnsAndConverterProcessor.Prefix;
import com.rallezo.annotations.core.superclasses.ContentProviderHelper;
import com.rallezo.annotations.core.superclasses.DatabaseTypes;
import com.rallezo.annotations.utils.Utils;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.TypeSpec;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.type.TypeKind;

import static com.rallezo.annotations.core.processors.DatabaseColumnsAndConverterProcessor.PACKAGE_NAME;

public class ContractGenerator {

    public static void generateContractClass(Element element, DatabaseColumnsAndConverterProcessor databaseColumnsAndConverterProcessor) {
        // This is built first but nested only after the constants. Order doesn't matter here,
        // because the initializers name <Name>Columns by its simple name, which resolves to this
        // nested type either way.
        TypeSpec.Builder columns = generateFieldsInterface(element);


        TypeSpec.Builder clazz = TypeSpec
                .interfaceBuilder(element.getSimpleName() + Prefix.CONTRACT_SUFFIX)
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .addSuperinterface(DatabaseTypes.class);

        initContractFields(element, clazz);
        clazz.addType(columns.build());
        databaseColumnsAndConverterProcessor.writeToFile(PACKAGE_NAME + Prefix.CONTRACTS, clazz.build());
    }

    private static void initContractFields(Element element, TypeSpec.Builder clazz) {
        // TABLE_NAME comes first because later initializers such as CREATE_TABLE and DROP_TABLE
        // use it by simple name, and Java rejects a constant initializer that reads a field
        // declared below it.
        clazz.addField(FieldSpec.builder(String.class, "TABLE_NAME").addModifiers(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).
                initializer("$T.tableName($S)", ContentProviderHelper.class, element.getSimpleName()).build());
        initCreateTableField(element, clazz);
        // Virtual types also get a second table named from the simple name plus "_VIRTUAL". It is
        // added before its create statement and index constants for the same forward-reference
        // reason.
        if(element.getAnnotation(Virtual.class) != null) {
            clazz.addField(FieldSpec.builder(String.class, "TABLE_NAME_VIRTUAL").addModifiers(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).
                    initializer("$T.tableName($S)", ContentProviderHelper.class, element.getSimpleName() + "_" + "VIRTUAL").build());
            initCreateVirtualTableField(element, clazz);
            initCreateIndexForVirtualTableField(element, clazz);
        }
        clazz.addField(FieldSpec.builder(String.class, "DROP_TABLE").addModifiers(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).
                initializer("$T.dropTable(TABLE_NAME)", ContentProviderHelper.class).build());

        // CONTENT_URI, CONTENT_TYPE and CONTENT_ITEM_TYPE all come from the plain TABLE_NAME
        // through ContentProviderHelper; only VIRTUAL_CONTENT_URI uses the virtual name.
        clazz.addField(FieldSpec.builder(ClassName.get("android.net","Uri"), "CONTENT_URI").addModifiers(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).
                initializer("$T.contentUri(TABLE_NAME)", ContentProviderHelper.class).build());
        if(element.getAnnotation(Virtual.class) != null) {
            clazz.addField(FieldSpec.builder(ClassName.get("android.net", "Uri"), "VIRTUAL_CONTENT_URI").addModifiers(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).
                    initializer("$T.contentUri(TABLE_NAME_VIRTUAL)", ContentProviderHelper.class).build());
        }
        clazz.addField(FieldSpec.builder(String.class, "CONTENT_TYPE").addModifiers(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).
                initializer("$T.contentType(TABLE_NAME)", ContentProviderHelper.class).build());
        clazz.addField(FieldSpec.builder(String.class, "CONTENT_ITEM_TYPE").addModifiers(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL).
                initializer("$T.contentItemType(TABLE_NAME)", ContentProviderHelper.class).build());
    }

    /**
     * Adds one CREATE_INDEX_<FIELD> constant per VirtualIndex field. The statement is "CREATE
     * INDEX IF NOT EXISTS INDEX" followed directly by the upper-cased type and field forms joined
     * by "_", then " ON " + TABLE_NAME + " (" + the column constant + " COLLATE NOCASE " + ")". So
     * the index is built on TABLE_NAME and compares the column's text without regard to case.
     */
    private static void initCreateIndexForVirtualTableField(Element element, TypeSpec.Builder clazz) {

        for(Element e:element.getEnclosedElements()){
            if(e.getAnnotation(VirtualIndex.class)!=null){
                FieldSpec.Builder createIndex= FieldSpec.builder(String.class, "CREATE_INDEX_"+Utils.devideWords(e.getSimpleName().toString(),"_").toUpperCase());
                createIndex.addModifiers(Modifier.PUBLIC,Modifier.STATIC,Modifier.FINAL );
                String init="\"CREATE INDEX IF NOT EXISTS INDEX" +
                        Utils.devideWords(element.getSimpleName().toString(),"_").toUpperCase() + "_"+
                        Utils.devideWords(e.getSimpleName().toString(),"_").toUpperCase() +
                        " ON \" + TABLE_NAME" + " + \" (\" +";
                StringBuilder stringBuilder=new StringBuilder(init);

                // The field must also carry DatabaseField, since its name() is read here without a
                // null check. An explicit name picks the column constant; when it is empty, the
                // field name does.
                if(e.getAnnotation(DatabaseField.class).name().isEmpty()){
                    stringBuilder.append(element.getSimpleName().toString()+"Columns."+ Utils.devideWords(e.getSimpleName().toString(),"_").toUpperCase());
                }else {
                    stringBuilder.append(element.getSimpleName().toString() + "Columns." + Utils.devideWords(e.getAnnotation(DatabaseField.class).name(),"_").toUpperCase());
                }
                stringBuilder.append("+\" COLLATE NOCASE \"");
                stringBuilder.append("+\")\"");
                createIndex.initializer(stringBuilder.toString());
                clazz.addField(createIndex.build());
            }

        }

    }

    /**
     * Builds CREATE_VIRTUAL_TABLE as an fts3 table named TABLE_NAME_VIRTUAL. It uses the same
     * column walk as CREATE_TABLE but has no _ID column.
     */
    private static void initCreateVirtualTableField(Element element, TypeSpec.Builder clazz) {
        FieldSpec.Builder createVirtualTable= FieldSpec.builder(String.class, "CREATE_VIRTUAL_TABLE");
        createVirtualTable.addModifiers(Modifier.PUBLIC,Modifier.STATIC,Modifier.FINAL );
        String init="\"CREATE VIRTUAL TABLE \" + TABLE_NAME_VIRTUAL + \" USING fts3  (";
        createInitializator(element, createVirtualTable, init);
        clazz.addField(createVirtualTable.build());
    }

    private static void initCreateTableField(Element element, TypeSpec.Builder clazz) {
        FieldSpec.Builder createTable= FieldSpec.builder(String.class, "CREATE_TABLE");
        createTable.addModifiers(Modifier.PUBLIC,Modifier.STATIC,Modifier.FINAL );
        // The literal is left open after "AUTOINCREMENT ", so the first column appended by
        // createInitializator starts with ", ". That closes the literal and separates _ID from the
        // other columns.
        String init="\"CREATE TABLE \" + TABLE_NAME + \" (\"\n" +
                "                + _ID + \" \" + INTEGER + \" PRIMARY KEY AUTOINCREMENT ";
        createInitializator(element, createTable, init);
        clazz.addField(createTable.build());
    }

    /**
     * Appends one column per DatabaseField field to the open SQL literal in init and closes it
     * with ");". Each column adds the closing quote, the <Name>Columns constant, a space, one of
     * the identifiers INTEGER, TEXT or REAL, and a newly opened literal holding its constraint
     * words. That literal stays open until the next column's ", " or the final ");" ends it. With
     * no DatabaseField field, CREATE_TABLE holds just the _ID column followed by ");".
     */
    private static void createInitializator(Element element, FieldSpec.Builder createTable, String init) {
        StringBuilder stringBuilder=new StringBuilder(init);
        for(Element e:element.getEnclosedElements()){
            if(e.getAnnotation(DatabaseField.class)!=null && e.getKind().equals(ElementKind.FIELD)){
                // The virtual table's list opens right after "(", so its first column takes no comma.
                stringBuilder.append(stringBuilder.toString().endsWith("(") ? "\"" : ", \"");
                stringBuilder.append("\n     + ");
                if(e.getAnnotation(DatabaseField.class).name().isEmpty()){
                    stringBuilder.append(element.getSimpleName().toString()+"Columns."+ Utils.devideWords(e.getSimpleName().toString(),"_").toUpperCase());
                }else {
                    stringBuilder.append(element.getSimpleName().toString() + "Columns." + Utils.devideWords(e.getAnnotation(DatabaseField.class).name(),"_").toUpperCase());
                }
                stringBuilder.append(" + ");
                stringBuilder.append("\" \"");
                stringBuilder.append(" + ");
                // Only primitive boolean, long and int map to INTEGER, and only exactly
                // java.lang.String maps to TEXT. Every other type, including double, float and
                // boxed types such as Integer, falls to REAL.
                if(e.asType().getKind().equals(TypeKind.BOOLEAN)||e.asType().getKind().equals(TypeKind.LONG)
                        ||e.asType().getKind().equals(TypeKind.INT)){
                    stringBuilder.append(" INTEGER ");
                }else if(e.asType().toString().equals("java.lang.String")){
                    stringBuilder.append(" TEXT ");
                }else stringBuilder.append(" REAL ");
                stringBuilder.append(" + ");
                stringBuilder.append("\" ");
                // Constraint words always come in the same order: NOT NULL, PRIMARY KEY,
                // AUTOINCREMENT, unique. For example, notNull and unique together give "NOT NULL
                // unique ".
                if(e.getAnnotation(DatabaseField.class).notNull()){
                    stringBuilder.append("NOT NULL ");
                }
                if(e.getAnnotation(DatabaseField.class).primaryKey()){
                    stringBuilder.append("PRIMARY KEY ");
                }
                if(e.getAnnotation(DatabaseField.class).autoincrement()){
                    stringBuilder.append("AUTOINCREMENT ");
                }
                if(e.getAnnotation(DatabaseField.class).unique()){
                    stringBuilder.append("unique ");
                }
                // The foreign-key clause is written inside the column's open literal: ", FOREIGN
                // KEY (" + the column constant + ") REFERENCES " + table + " (" + field + ")".
                // ForeignKey's table and field are pasted into the generated source as string
                // literals, and the next separator or the closing ");" ends the clause.
                if(e.getAnnotation(ForeignKey.class)!=null){
                    stringBuilder.append(", FOREIGN KEY (\"+");
                    stringBuilder.append(element.getSimpleName().toString()+"Columns."+ Utils.devideWords(e.getAnnotation(DatabaseField.class).name().isEmpty() ? e.getSimpleName().toString() : e.getAnnotation(DatabaseField.class).name(),"_").toUpperCase());
                    stringBuilder.append("+ \") REFERENCES \"+");
                    stringBuilder.append("\""+e.getAnnotation(ForeignKey.class).table()+"\"");
                    stringBuilder.append("+\" (\"+\""+e.getAnnotation(ForeignKey.class).field()+"\"+\")");
                }

            }
        }
        // Closes the last open literal, so the generated SQL text ends with ");".
        stringBuilder.append(");\"");
        createTable.initializer(stringBuilder.toString());
    }

    /**
     * Collects the <Name>Columns interface. Each DatabaseField field yields a public constant
     * named with the upper-cased devideWords form of the explicit name, or of the field name when
     * name() is empty; its value is that name unchanged. The other generators build references to
     * these constants the same way, so this rule must stay in step with getFieldName in
     * ConverterGenerator.
     */
    private static TypeSpec.Builder generateFieldsInterface(Element element) {
        TypeSpec.Builder columns = TypeSpec.interfaceBuilder(element.getSimpleName() + Prefix.COLUMNS_SUFFIX).addModifiers(Modifier.PUBLIC, Modifier.STATIC);
        for (Element e : element.getEnclosedElements()) {
            if (e.getKind().equals(ElementKind.FIELD)) {
                if (e.getAnnotation(DatabaseField.class) != null) {
                    FieldSpec columnName;
                    if (e.getAnnotation(DatabaseField.class).name().isEmpty()) {
                        columnName = FieldSpec.builder(String.class, Utils.devideWords(e.getSimpleName().toString(),"_").toUpperCase()).addModifiers(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL)
                                .initializer("$S", (e.getSimpleName().toString())).build();
                    } else{
                        columnName = FieldSpec.builder(String.class, Utils.devideWords(e.getAnnotation(DatabaseField.class).name(),"_").toUpperCase()).addModifiers(Modifier.PUBLIC, Modifier.STATIC, Modifier.FINAL)
                                .initializer("$S", (e.getAnnotation(DatabaseField.class).name())).build();
                    }
                    columns.addField(columnName);
                }
            }
        }
        return columns;
    }

}
