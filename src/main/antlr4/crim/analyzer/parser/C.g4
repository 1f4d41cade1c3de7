/*
 * The C subset that the interpreters run. Labels and child indices are read by the visitors:
 * binary operators have three children (operand, operator, operand), a case keeps its body at
 * child 3 and a default at child 2, and the three clauses of a for are always present.
 */
grammar C;

compilationUnit : externalDeclaration* EOF ;

externalDeclaration
    : functionDefinition
    | declaration
    ;

functionDefinition : typeSpecifier directDeclarator compoundStatement ;

typeSpecifier : 'void' | 'int' | 'float' ;

directDeclarator
    : Identifier                                        #IdDeclarator
    | directDeclarator '[' constantExpression? ']'      #BracketDeclarator1
    | directDeclarator '(' parameterTypeList ')'        #FunctionDeclarator
    | directDeclarator '(' ')'                          #FunctionDeclarator2
    ;

parameterTypeList : parameterDeclaration (',' parameterDeclaration)* ;

parameterDeclaration
    : typeSpecifier directDeclarator
    | 'void'
    ;

declaration : declarationBody ';' ;

declarationBody
    : typeSpecifier identifier                          #DeclarationExpr
    | typeSpecifier identifier arraySize                #DeclarationExpr
    ;

arraySize : '[' constantExpression ']' ;

compoundStatement : '{' blockItemList? '}' ;

blockItemList : blockItem+ ;

blockItem
    : statement
    | declaration
    | labeledStatement
    ;

labeledStatement
    : 'case' constantExpression ':' caseBody            #CaseLabel
    | 'default' ':' caseBody                            #DefaultLabel
    ;

caseBody : (statement | declaration)* ;

statement
    : compoundStatement                                                 #BlockStatement
    | expressionStatement                                               #ExpressionStmt
    | 'if' '(' expression ')' statement ('else' statement)?            #If
    | 'while' '(' expression ')' statement                              #While
    | 'do' statement 'while' '(' expression ')' ';'                     #Do
    | 'for' '(' forClause ';' forCondition ';' forClause ')' statement  #For
    | 'switch' '(' expression ')' statement                             #Switch
    | 'break' ';'                                                       #Break
    | 'continue' ';'                                                    #Continue
    | 'return' expression? ';'                                          #Return
    ;

expressionStatement : expression? ';' ;

forClause : expression? ;

forCondition : expression ;

expression : assignmentExpression ;

assignmentExpression
    : postfixExpression '=' assignmentExpression        #AssignmentExpr
    | logicalOrExpression                               #OrPass
    ;

constantExpression : logicalOrExpression ;

logicalOrExpression
    : logicalAndExpression                              #AndPass
    | logicalOrExpression '||' logicalAndExpression     #OrExpr
    ;

logicalAndExpression
    : equalityExpression                                #EqualityPass
    | logicalAndExpression '&&' equalityExpression      #AndExpr
    ;

equalityExpression
    : relationalExpression                              #RelationalPass
    | equalityExpression '==' relationalExpression      #EqualExpression
    | equalityExpression '!=' relationalExpression      #NotEqualExpression
    ;

relationalExpression
    : additiveExpression                                #AdditivePass
    | relationalExpression '<' additiveExpression       #LessExpression
    | relationalExpression '>' additiveExpression       #GreaterExpression
    | relationalExpression '<=' additiveExpression      #LessOrEqualExpression
    | relationalExpression '>=' additiveExpression      #GreaterOrEqualExpression
    ;

additiveExpression
    : multiplicativeExpression                          #MultiplicativePass
    | additiveExpression '+' multiplicativeExpression   #PlusExpression
    | additiveExpression '-' multiplicativeExpression   #MinusExpression
    ;

multiplicativeExpression
    : unaryExpression                                   #UnaryPass
    | multiplicativeExpression '*' unaryExpression      #MultiplyExpression
    | multiplicativeExpression '/' unaryExpression      #DivisionExpression
    | multiplicativeExpression '%' unaryExpression      #ModuloExpression
    ;

unaryExpression
    : unaryOperator unaryExpression                     #UnaryExpr
    | postfixExpression                                 #PostfixPass
    ;

unaryOperator : '-' | '!' ;

postfixExpression
    : primaryExpression                                         #PrimaryPass
    | postfixExpression '[' expression ']'                      #ArrayCallExpr
    | postfixExpression '(' argumentExpressionList? ')'         #FunctionCallExpr
    | postfixExpression '++'                                    #PostPlusPlusExpr
    ;

argumentExpressionList : assignmentExpression (',' assignmentExpression)* ;

primaryExpression
    : identifier                                        #IdentifierPass
    | constant                                          #ConstantPass
    | '(' expression ')'                                #Expr
    ;

identifier : Identifier ;

constant : IntegerConstant | FloatingConstant ;

Identifier : [a-zA-Z_] [a-zA-Z_0-9]* ;

FloatingConstant : ( ( [0-9]* '.' [0-9]+ | [0-9]+ '.' ) Exponent? | [0-9]+ Exponent ) [fF]? ;

IntegerConstant : ( [0-9]+ | '0' [xX] [0-9a-fA-F]+ ) [uUlL]* ;

fragment Exponent : [eE] [+-]? [0-9]+ ;

Whitespace : [ \t\r\n]+ -> skip ;

BlockComment : '/*' .*? '*/' -> skip ;

LineComment : '//' ~[\r\n]* -> skip ;

Directive : '#' ~[\r\n]* -> skip ;
